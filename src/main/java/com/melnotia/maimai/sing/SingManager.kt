/*
 * Keeps the current user's copy of a room's song queue (a Jukebox) in step with the server and
 * drives local playback from it. init sets up the room view, registers notification types and the
 * event bus, fetches the jukebox once and then starts SingPollingTask. Pushed notifications,
 * polling results and seat changes all go through setJukeBox. setJukeBox drops stale snapshots by
 * lastUpdateTime, stores or merges the new one, and tells listeners through ListenerHandler; when
 * the on-stage track belongs to the current user, it also starts, resumes, pauses or destroys
 * SingPlayer. destroy, called directly or when the room stops being type 20, undoes registration,
 * polling, views, listeners, the headset receiver and stored state.
 */
package com.melnotia.maimai.sing

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.melnotia.log.Logger
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.common.app.AppContext
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify
import com.melnotia.maimai.notify.TypeRegistry
import com.melnotia.maimai.sing.bean.Jukebox
import com.melnotia.maimai.sing.bean.SingSong
import com.melnotia.maimai.sing.api.SingNetAgent
import com.melnotia.maimai.sing.api.SingNetListener
import com.melnotia.maimai.sing.notify.SingNotify
import com.melnotia.maimai.sing.notify.SingStateNotify
import com.melnotia.maimai.sing.widget.SingRoomView
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.utils.roomManager.RoomUtils
import io.agora.openacall.OpenCallManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SingManager private constructor() {
  companion object {
    const val TAG = "SingManager"
    private const val NOTIFY_Sing = 120026L
    private const val NOTIFY_Sing_State = 120028L
    private const val WHAT_ADD = 1
    private const val WHAT_REMOVE = 2
    private const val WHAT_UPDATE = 3
    private const val WHAT_TIMEOUT = 4
    /**
     * Created on first access, and ListenerHandler is built during construction, so the handler
     * binds to the Looper of the thread that first touches instance.
     */
    val instance: SingManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SingManager() }

    /**
     * True only when RoomManagerUtils has an entry for the current uid; setJukeBox requires this
     * before it touches playback.
     */
    fun isManager(): Boolean {
      val partnerInfo = RoomManagerUtils.getUserInfoByUid(UserSession.getUid())
      return partnerInfo != null
    }

    /**
     * The match room owner gets true at once. With no on-stage singer the answer is whether the
     * user is on mic or a manager. If the singer is the owner, an admin or a speaker the answer is
     * false; otherwise it falls back to the same mic-or-manager check.
     */
    fun isInMic(): Boolean {
      if (RoomManagerUtils.isMatchRoomOwner()) {
        return true
      }
      val singerInfo = instance.jukebox?.singerTrack?.user
      val isInMic = RoomManagerUtils.isCurrentUserOnMic() || RoomManagerUtils.isCurrentUserManager()
      if (singerInfo == null) {
        return isInMic
      }
      val roomInfo = com.melnotia.maimai.utils.roomManager.RoomManagerUtils.getRoomInfo()
      val isOwner = RoomManagerUtils.isOwnerUid(singerInfo.uid) ||
              RoomUtils.hasAdminRole(roomInfo, singerInfo.uid) ||
              RoomUtils.hasSpeakerRole(roomInfo, singerInfo.uid)
      if (isOwner) {
        return false
      }
      return isInMic
    }

    /**
     * The current user's own track is on stage and playing.
     */
    fun isSinging(): Boolean {
      return instance.songIsMine() && instance.jukebox?.singerTrack?.state == 2
    }

    /**
     * The current user has a track in the room's song queue, on stage or waiting.
     */
    fun inJukebox(): Boolean {
      // With no stored jukebox the answer is false, and a null tracks list counts as no waiting
      // tracks.
      val jukebox = instance.jukebox ?: return false
      val uid = UserSession.getUid()
      if (jukebox.singerTrack?.user?.uid == uid) {
        return true
      }
      return jukebox.tracks?.any { it.user?.uid == uid } ?: false
    }
  }

  /**
   * Add and remove arrive here as messages rather than changing singListeners directly, so the
   * list changes in the same queue order as the update and timeout loops that iterate it.
   */
  private inner class ListenerHandler : Handler() {
    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)
      when (msg.what) {
        WHAT_ADD -> {
          if (msg.obj is SingListener) {
            val listener = msg.obj as SingListener
            // Adding an existing listener again does not duplicate it, but it still gets the
            // current jukebox replayed below, so a new listener doesn't wait for the next change.
            if (!singListeners.contains(listener)) {
              singListeners.add(listener)
            }
            val jukebox = jukebox
            if (jukebox != null) {
              listener.onUpdate(jukebox)
            }
          }
        }
        WHAT_REMOVE -> {
          if (msg.obj is SingListener) {
            val listener = msg.obj as SingListener
            singListeners.remove(listener)
          }
        }
        WHAT_UPDATE -> {
          // Delivers the jukebox stored when the message is handled, not when it was sent; with
          // none stored nothing is delivered.
          jukebox?.let { jukebox ->
            singListeners.forEach { listener ->
              listener.onUpdate(jukebox)
            }
          }
        }
        WHAT_TIMEOUT -> {
          singListeners.forEach { listener ->
            listener.onTimeout()
          }
        }
      }
    }

  }

  var fragmentActivity: FragmentActivity? = null
  private var singRoomView: SingRoomView? = null
  private var roomView: FrameLayout? = null
  private var jukebox: Jukebox? = null
  private var compositeDisposable: CompositeDisposable? = null
  /**
   * Previous singer track state seen by setJukeBox for the user's own track; a move from 3 back to
   * 2 resumes the existing player instead of restarting the song.
   */
  private var lastSingerTrackState: Int? = null
  private val listenerHandler = ListenerHandler()
  private val singListeners = arrayListOf<SingListener>()
  /**
   * Created once in init and reused, so later init calls only replace its listener.
   */
  private var pollingTask: SingPollingTask? = null

  fun getJukeBox(): Jukebox? {
    return jukebox
  }

  /**
   * Posted rather than applied, so the listener is added, and receives the current jukebox, only
   * when the handler processes the message.
   */
  fun addListener(listener: SingListener) {
    val message = Message.obtain()
    message.what = WHAT_ADD
    message.obj = listener
    listenerHandler.sendMessage(message)
  }

  fun removeListener(listener: SingListener) {
    val message = Message.obtain()
    message.what = WHAT_REMOVE
    message.obj = listener
    listenerHandler.sendMessage(message)
  }

  fun init(activity: FragmentActivity?, roomView: FrameLayout?) {
    // The whole setup runs only for rooms whose eType is 20; any other type tears everything down
    // instead.
    if (RoomManagerUtils.getRoomInfo().eType == 20) {
      fragmentActivity = activity
      if (singRoomView == null && activity != null) {
        singRoomView = SingRoomView(activity)
      }
      // indexOfChild returns -1 only when the view is not attached yet, so repeated init calls
      // don't add it twice; a null container skips this step.
      if (roomView?.indexOfChild(singRoomView) == -1 && roomView != null) {
        roomView.addView(singRoomView)
      }
      this.roomView = roomView

      registerNotify()
      if (pollingTask == null) {
        pollingTask = SingPollingTask()
      }
      // Polled results are wrapped in a SingNotify and passed to onSingNotify, so they take the
      // same full-replace path and staleness check as pushed notifications.
      pollingTask?.pollingListener = (object : SingPollingTask.PollingListener {
        override fun onPolling(jukebox: Jukebox?) {
          val notify = SingNotify()
          notify.jukebox = jukebox
          onSingNotify(notify)
        }

        override fun onTimeout() {
          listenerHandler.sendEmptyMessage(WHAT_TIMEOUT)
        }
      })
      fetchSingInfo(object : SingNetListener() {
        override fun onFinish() {
          super.onFinish()
          // A positive server interval overrides SingPollingTask.POLLING_LOOP_TIME; zero, negative
          // or missing keeps the current value, and polling starts either way.
          jukebox?.intervalSeconds?.let { intervalSeconds ->
            if (intervalSeconds > 0) {
              SingPollingTask.POLLING_LOOP_TIME = intervalSeconds
            }
          }
          startPolling()
        }
      })
      registerHeadsetPlugReceiver()
    } else {
      clearView()
      destroy()
    }
  }

  fun fetchSingInfo() {
    fetchSingInfo(SingNetListener())
  }

  fun fetchSingInfo(singNetListener: SingNetListener) {
    // Tracked in compositeDisposable so clearView can cancel a fetch that is still running.
    addObserver(SingNetAgent.getJukebox().subscribeWith(singNetListener))
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onSingNotify(singNotify: SingNotify) {
    Logger.tag(TAG).info("JukeBox: from SingNotify")
    setJukeBox(singNotify.jukebox, true)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onSingStateNotify(singStateNotify: SingStateNotify) {
    // Builds a partial snapshot with only the singer track, update time and room id. Passing false
    // merges it into the stored jukebox so the queued tracks survive; when nothing is stored yet,
    // nothing is saved.
    val jukebox = Jukebox()
    jukebox.singerTrack = singStateNotify.track
    jukebox.lastUpdateTime = singStateNotify.lastUpdateTime
    jukebox.roomId = singStateNotify.roomId
    Logger.tag(TAG).info("JukeBox: from SingStateNotify")
    setJukeBox(jukebox, false)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onChangeRoomTypeNotify(changeRoomTypeNotify: ChangeRoomTypeNotify) {
    if (changeRoomTypeNotify.eType != 20) {
      clearView()
      destroy()
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onRoomSeatUserNotify(roomSeatUserNotify: RoomSeatUserNotify) {
    // Re-applies the stored jukebox when the seat change concerns the current user, so setJukeBox
    // checks isManager again; its time equals the stored time, so the staleness check lets it
    // through.
    if (roomSeatUserNotify.tInfo != null && roomSeatUserNotify.tInfo.lUid == UserSession.getUid()) {
      setJukeBox(jukebox, true)
    }
  }

  private fun startPolling() {
    pollingTask?.startPolling()
  }

  private fun stopPolling() {
    pollingTask?.stopPolling()
  }

  private fun registerNotify() {
    // Maps both notification type ids to their classes before registering this object on the event
    // bus, which calls the @Subscribe methods here on the main thread.
    TypeRegistry.register(NOTIFY_Sing, SingNotify::class.java)
    TypeRegistry.register(NOTIFY_Sing_State, SingStateNotify::class.java)
    EventBusHelper.registerMessageReceiver(this)
  }

  /**
   * Cancels pending fetches and detaches the room view; listeners, polling and the jukebox stay
   * until destroy.
   */
  fun clearView() {
    disposeComposite()
    roomView?.removeView(singRoomView)
    roomView = null
    singRoomView = null
    fragmentActivity = null
  }

  /**
   * Stops event delivery and polling first. Clearing queued handler messages afterwards means no
   * pending update or timeout reaches listeners after teardown.
   */
  fun destroy() {
    EventBusHelper.unregisterMessageReceiver(this)
    stopPolling()
    clearView()
    singListeners.clear()
    listenerHandler.removeCallbacksAndMessages(null)
    SingPlayer.instance.destroy()
    unRegisterHeadsetPlugReceiver()
    jukebox = null
  }

  interface SingListener {
    fun onUpdate(jukebox: Jukebox?)
    fun onTimeout()
  }

  fun songIsMine(): Boolean {
    return jukebox?.singerTrack?.user?.uid == UserSession.getUid()
  }

  fun songHaveLyrics(): Boolean {
    return jukebox?.singerTrack?.song?.hasLyric ?: false
  }

  /**
   * Checks the on-stage track first, then each waiting track, for the given songId owned by the
   * current user.
   */
  fun meHaveSingInList(song: SingSong?): Boolean {
    if (jukebox?.singerTrack?.song?.songId == song?.songId) {
      if (jukebox?.singerTrack?.user?.uid == UserSession.getUid()) {
        return true
      }
    }
    jukebox?.tracks?.forEach { track ->
      if (track.song?.songId == song?.songId) {
        if (track.user?.uid == UserSession.getUid()) {
          return true
        }
      }
    }
    return false
  }

  private fun addObserver(disposable: Disposable) {
    // A disposed CompositeDisposable disposes anything added to it at once, so after clearView a
    // new one is needed for later fetches to run.
    if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
      compositeDisposable = CompositeDisposable()
    }
    compositeDisposable?.add(disposable)
  }

  private fun disposeComposite() {
    compositeDisposable?.dispose()
  }

  private var headsetPlugReceiver: HeadsetPlugReceiver? = null

  private fun registerHeadsetPlugReceiver() {
    // Keeps a single registration across repeated init calls.
    if (headsetPlugReceiver != null) {
      return
    }
    headsetPlugReceiver = HeadsetPlugReceiver()
    val filter = IntentFilter()
    // 监听蓝牙耳机连接状态
    filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
    // 监听有线耳机插拔
    filter.addAction(Intent.ACTION_HEADSET_PLUG)
    AppContext.getContext().registerReceiver(headsetPlugReceiver, filter)
  }

  private fun unRegisterHeadsetPlugReceiver() {
    if (headsetPlugReceiver != null) {
      AppContext.getContext().unregisterReceiver(headsetPlugReceiver)
    }
    // Cleared so that a later init can register the receiver again.
    headsetPlugReceiver = null
  }

  private inner class HeadsetPlugReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      when (intent?.action) {
        BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
          // Reads the adapter's current headset profile state rather than the broadcast's extras.
          val profileConnectionState = BluetoothAdapter.getDefaultAdapter()
            .getProfileConnectionState(BluetoothProfile.HEADSET)
          when (profileConnectionState) {
            // Losing the Bluetooth headset turns in-ear monitoring off; both connect and
            // disconnect refresh listeners below.
            BluetoothProfile.STATE_DISCONNECTED -> {
              OpenCallManager.getInstance().enableInEar(false)
            }
          }
          when (profileConnectionState) {
            BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED -> {
              listenerHandler.sendEmptyMessage(WHAT_UPDATE)
            }

          }
        }
        Intent.ACTION_HEADSET_PLUG -> {
          // The platform's wired headset broadcast reports state 0 for unplugged, which turns
          // in-ear monitoring off; any reported state refreshes listeners.
          if (intent != null && intent.hasExtra("state")) {
            // 连接状态
            if (intent.getIntExtra("state", 0) == 0) {
              OpenCallManager.getInstance().enableInEar(false)
            }
            listenerHandler.sendEmptyMessage(WHAT_UPDATE)
          }
        }
      }
    }
  }

  /**
   * Single entry point for new jukebox data: it checks freshness, stores or merges, notifies
   * listeners, then makes SingPlayer match the singer track's state.
   */
  fun setJukeBox(jukebox: Jukebox?, regardless: Boolean) {
    val lastUpdateTime = jukebox?.lastUpdateTime ?: 0L
    val lastJuckTime = this.jukebox?.lastUpdateTime ?: 0L
    // With a stored time of 120, an incoming 100 is dropped and 120 or more passes. A null
    // snapshot counts as 0, so it replaces only a jukebox whose time is 0 or missing.
    if (lastUpdateTime < lastJuckTime) {
      Logger.tag(TAG).info("JukeBox: not new")
      return
    }
    // True replaces the whole jukebox; false copies only the singer track, room id and time into
    // the stored one, and does nothing if none is stored.
    if (regardless) {
      this.jukebox = jukebox
    } else {
      this.jukebox?.singerTrack = jukebox?.singerTrack
      this.jukebox?.roomId = jukebox?.roomId
      this.jukebox?.lastUpdateTime = jukebox?.lastUpdateTime
    }

    Logger.tag(TAG).info("JukeBox: ${this.jukebox.toString()}")

    listenerHandler.sendEmptyMessage(WHAT_UPDATE)
    // Playback is driven only for the user's own on-stage track while isManager holds; in every
    // other case the player is destroyed and in-ear monitoring is turned off.
    if (this.jukebox?.singerTrack != null && songIsMine() && isManager()) {
      val singerTrack = this.jukebox?.singerTrack

      when (singerTrack?.state) {
        2 -> {
          // If the player is already playing, state 2 changes nothing, so repeated snapshots don't
          // restart the song.
          if (!SingPlayer.instance.isPlaying) {
            if (SingChecker.instance.canSing(singerTrack!!.song)) {
              if (lastSingerTrackState == 3 && SingPlayer.instance.mixPlayer != null) {
                SingPlayer.instance
                  .resume()
              } else {
                SingPlayer.instance
                  .start(singerTrack!!.song)
                // Joining late seeks forward by the part already sung: duration 240 and remaining
                // 60 give seekTo(180000). If remaining is at least the duration, playback starts
                // from the beginning.
                if (singerTrack!!.remaining < singerTrack!!.song?.songDuration ?: 0) {
                  SingPlayer.instance.seekTo(
                    (((singerTrack!!.song?.songDuration ?: 0)
                            - singerTrack!!.remaining) * 1000).toLong()
                  )
                }
              }
            } else {
              ToastUtils.showToast(R.string.song_play_error)
            }
          }
        }
        3 -> {
          SingPlayer.instance.pause()
        }
        1 -> {
          SingPlayer.instance.destroy()
        }

      }
      // Saved after handling so the next snapshot can tell a paused track (3) from a fresh start.
      lastSingerTrackState = singerTrack?.state

    } else {
      SingPlayer.instance.destroy()
      OpenCallManager.getInstance().enableInEar(false)
    }
  }

}
