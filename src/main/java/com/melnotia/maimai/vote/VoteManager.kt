/*
 * Drives the vote feature for one activity: it shows the floating vote view and the vote dialogs
 * according to the vote state. The state comes from server requests and from pushed VoteNotify
 * events. init must come first, because it stores the activity, registers for pushed notifications
 * and wires the floating view's click to open. shouldFloatView and open each fetch vote info, then
 * attach or detach the floating view or show a dialog. Request subscriptions go into a shared
 * CompositeDisposable, which clear disposes along with detaching and unregistering.
 */
package com.melnotia.maimai.vote

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.floatingview.FloatingMagnetListener
import com.melnotia.maimai.floatingview.FloatingMagnetView
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.notify.TypeRegistry
import com.melnotia.maimai.ui.glide.GlideUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import com.melnotia.maimai.vote.api.VoteRequests
import com.melnotia.maimai.vote.bean.VoteInfo
import com.melnotia.maimai.vote.bean.VoteUser
import com.melnotia.maimai.vote.dialog.VoteCreateDialog
import com.melnotia.maimai.vote.dialog.VoteInfoDialog
import com.melnotia.maimai.vote.float_.VoteFloatView
import com.melnotia.maimai.vote.notify.VoteNotify
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoteManager {

    companion object {
        const val TAG = "VoteManager"
        /**
         * Type id that registerNotify registers with TypeRegistry for VoteNotify.
         */
        private const val NOTIFY_Vote = 120023L;

        /**
         * A synchronized lazy builds the single instance once, even if several threads reach it
         * first.
         */
        private val instanceDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VoteManager()
        }
        val instance: VoteManager by instanceDelegate

    }

    /**
     * Set by init and nulled by clear. It is the attach target for the floating view and the
     * source of the fragment manager for the dialogs.
     */
    private var fragmentActivity: FragmentActivity? = null
    private var compositeDisposable: CompositeDisposable? = null

    //缓存用户投票按钮对应的面板信息
    var voteInfo: VoteInfo? = null


    /**
     * Order: receivers are registered first, then the floating view is shown and wired, and only
     * then is the server asked whether it should be attached.
     */
    fun init(activity: FragmentActivity?) {
        this.fragmentActivity = activity
        registerNotify()

        //悬浮球状态
        VoteFloatView.instance.show()
        VoteFloatView.instance.setListener(object : FloatingMagnetListener {
            override fun onRemove(view: FloatingMagnetView?) {
            }

            override fun onClick(view: FloatingMagnetView?) {
                open()
            }
        })

        shouldFloatView()
    }

    //仅当投票正在进行时显示悬浮球
    fun shouldFloatView() {
        val disposable = VoteRequests.getVoteInfo()
            .subscribeWith(object : HttpResponseObserver<HttpResponse<VoteInfo>>() {
                override fun onSuccess(response: HttpResponse<VoteInfo>?) {
                    // Only state 2 attaches the view here; other states leave it as it is. Only
                    // the first rankList entry is shown.
                    if (response?.data?.state == 2) {
                        VoteFloatView.instance.attachTo(fragmentActivity)
                        updateRankFirst(response.data?.rankList?.get(0))
                    }
                }

                override fun onFailure(e: BaseException?) {
                    e?.printStackTrace()
                }
            })
        addObserver(disposable)
    }

    //设置悬浮球排名第一的信息
    private fun updateRankFirst(user: VoteUser?) {
        // With the safe calls, a missing magnet view leaves both avatar and votes null.
        val view = VoteFloatView.instance.getMagnetView()
        val avatar = view?.findViewById<ImageView>(R.id.iv_vote_float_avatar)
        val votes = view?.findViewById<TextView>(R.id.tv_vote_float_num)
        GlideUtils.loadImage(view?.getContext(), avatar, user?.avatar, R.drawable.ic_mine_avatar)
        votes?.text = user?.num.toString()
    }

    fun open() {
        val disposable = VoteRequests.getVoteInfo()
            .subscribeWith(object : HttpResponseObserver<HttpResponse<VoteInfo>>() {
                override fun onSuccess(response: HttpResponse<VoteInfo>?) {
                    // The response is cached for onProgressNotify to update. A null response
                    // clears the cache, and no branch runs.
                    voteInfo = response?.data
                    when (voteInfo?.state) {
                        2 -> {
                            VoteInfoDialog.show(fragmentActivity?.supportFragmentManager)
                        }

                        3 -> {
                            // In state 3, only the room owner or a user on the mic may create a
                            // vote. Everyone else gets a toast, and the floating view is removed.
                            // Other states do nothing.
                            if (RoomManagerUtils.isMatchRoomOwner() || RoomManagerUtils.isCurrentUserOnMic()) {
                                VoteCreateDialog.show(fragmentActivity?.supportFragmentManager)
                            } else {
                                //该用户不能参加投票
                                ToastUtils.showToast(R.string.vote_is_over)
                                VoteFloatView.instance.detachFrom(fragmentActivity)
                            }
                        }
                    }
                }

                override fun onFailure(e: BaseException?) {
                    // The toast is shown only when the failure carries a non-empty message.
                    if (!TextUtils.isEmpty(e?.message)) {
                        ToastUtils.showToast(e?.message)
                    }
                }
            })
        addObserver(disposable)
    }

    /**
     * MAIN mode keeps the view changes on the main thread. States 1 and 2 attach the view and
     * refresh the top rank, and state 3 detaches it. Any other value only updates the cached
     * state, and only when voteInfo is non-null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressNotify(voteNotify: VoteNotify) {
        //更新面板后更新悬浮球
        voteInfo?.state = voteNotify.state
        if (voteNotify.state == 1 || voteNotify.state == 2) {
            VoteFloatView.instance.attachTo(fragmentActivity)
            updateRankFirst(voteNotify.rankList?.get(0))
        } else if (voteNotify.state == 3) {
            VoteFloatView.instance.detachFrom(fragmentActivity)
        }
    }

    private fun registerNotify() {
        TypeRegistry.register(NOTIFY_Vote.toLong(),
            VoteNotify::class.java)
        EventBusHelper.registerMessageReceiver(this)
    }

    fun clear() {
        // The view is detached before fragmentActivity is nulled, because detachFrom needs the
        // activity.
        VoteFloatView.instance.detachFrom(fragmentActivity)
        EventBusHelper.unregisterMessageReceiver(this)
        disposeComposite()
        fragmentActivity = null
    }

    private fun addObserver(disposable: Disposable) {
        // A disposed CompositeDisposable disposes anything added later, so after clear a fresh one
        // is made. This lets requests started after clear still run.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable!!.add(disposable)
    }

    private fun disposeComposite() {
        // Disposing cancels pending vote requests. The next addObserver replaces the disposed
        // container.
        compositeDisposable?.dispose()
    }
}
