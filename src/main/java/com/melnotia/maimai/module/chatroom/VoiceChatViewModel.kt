/*
 * A ViewModel for the voice chat room that exposes PublishSubjects as event channels between room
 * components and loads room configuration and room info over HTTP. Every network subscription goes
 * through addObserver into one lazily created CompositeDisposable, which onCleared disposes.
 * getRoomConfig spreads its result into preferences, the cached user and the event bus. The two
 * fetch methods wrap an HTTP call in an Observable that pushes the new room info through
 * ChatRoomLauncher before emitting the response.
 */
package com.melnotia.maimai.module.chatroom

import androidx.lifecycle.ViewModel
import com.melnotia.log.Logger
import com.melnotia.maimai.AppState
import com.melnotia.maimai.UserSession
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpResponseObserver
import com.melnotia.maimai.event.EventBusHelper
import com.melnotia.maimai.events.SilentTimeChangedEvent
import com.melnotia.maimai.module.chatroom.dialog.RoomGameDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.DanmakuItem
import com.melnotia.maimai.net.model.DanmakuItemData
import com.melnotia.maimai.net.model.jce.GetRoomInfoRsp
import com.melnotia.maimai.net.model.jce.RegimentEnterNotify
import com.melnotia.maimai.net.model.jce.TokenChangeNotify
import com.melnotia.maimai.net.model.room.RoomConfig
import com.melnotia.maimai.net.model.room.RoomGameConfig
import com.melnotia.maimai.preference.PreferenceRegistry
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.io.IOException

class VoiceChatViewModel : ViewModel() {

    /**
     * Null until the first addObserver call, and set back to null in onCleared.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * PublishSubjects deliver only to observers subscribed at the moment of emission; nothing is
     * replayed to later subscribers.
     */
    var lockRoom = PublishSubject.create<Boolean>()
    var roomGameConfig = PublishSubject.create<RoomGameConfig>()
    var roomGames = PublishSubject.create<ArrayList<RoomGameDialog.RoomGame>>()
    var showGame = PublishSubject.create<Int>()
    var isShowInput = PublishSubject.create<Boolean>()
    var editRoomName = PublishSubject.create<String>()
    var showInputWithString = PublishSubject.create<String>()
    var setupView = PublishSubject.create<String>()
    var updateHeader = PublishSubject.create<Boolean>()
    var follow = PublishSubject.create<Boolean>()
    var showDanmaInput = PublishSubject.create<DanmakuItemData>()
    var addDanmu = PublishSubject.create<DanmakuItem>()
    var enterRoomShowing = PublishSubject.create<RoomMessageWrappers.RoomUserPosition>()
    var regimentEnter = PublishSubject.create<RegimentEnterNotify>()
    var acceptPk = PublishSubject.create<Long>()
    var finishRoom = PublishSubject.create<Long>()
    var tokenChangeNotify = PublishSubject.create<TokenChangeNotify>()
    var openSetting = PublishSubject.create<Boolean>()
    var updateRoomBG = PublishSubject.create<String>()
    var onRoomInfoEvent = PublishSubject.create<ChatRoomEvents.GetRoomInfoEvent>()
    var updateRoomCover = PublishSubject.create<String>()
    var refreshAllRoomContent = PublishSubject.create<String>()

    /**
     * A null disposable throws NullPointerException at the !! before anything is added.
     */
    fun addObserver(disposable: Disposable?) {
        if (compositeDisposable == null) compositeDisposable = CompositeDisposable()
        compositeDisposable?.add(disposable!!)
    }

    /**
     * Disposing the composite stops every request registered through addObserver, so pending
     * responses no longer reach these observers once the ViewModel is gone.
     */
    override fun onCleared() {
        super.onCleared()
        if (null != compositeDisposable) {
            compositeDisposable?.dispose()
            compositeDisposable = null
        }
    }

    /**
     * Fire-and-forget: only onSuccess is handled here, and failures fall to HttpResponseObserver's
     * default handling.
     */
    fun getRoomConfig() {
        addObserver(MaiMaiAgent.getRoomConfig()
                .subscribeWith(object : HttpResponseObserver<HttpResponse<RoomConfig>>() {
                    override fun onSuccess(httpResponse: HttpResponse<RoomConfig>) {
                        if (httpResponse.data != null) {
                            val data = httpResponse.data
                            if (data.weekStarShow != null) {
                                PreferenceRegistry.save(data.weekStarShow)
                            }
                            // store the silence time on the cached user and notify listeners
                            if (data.userSilent!=null){
                                // The same user object is written back through set after being
                                // mutated, so that set runs for the change; mutating it alone
                                // would skip set.
                                AppState.userInfo.get().silentTime = data.userSilent.silentAtSeconds
                                AppState.userInfo.set(AppState.userInfo.get())
                                EventBusHelper.postMessage(SilentTimeChangedEvent())
                            }
                            // The whole RoomConfig is posted whenever data is present, even if
                            // neither optional field was set.
                            EventBusHelper.postMessage(data)
                        }
                    }
                }))
    }

    /**
     * Each subscription to the returned Observable issues a new request. The inner request is
     * tracked by the ViewModel's composite, not by the caller's subscription, so disposing the
     * returned subscription does not cancel the HTTP call.
     */
    fun fetchRoomInfo(roomId: Long): Observable<GetRoomInfoRsp> {
        return Observable.create { emitter ->
            val seatChanges = RoomInfoManager.getInstance().seatChanges
            // seatChanges was captured just before this request. For example, if it was 3 then and
            // an IM seat update raised it to 4 before the response arrived, the fetched seats are
            // replaced with the current AppState seats.
            addObserver(MaiMaiAgent.getRoomInfo(UserSession.getUid(), roomId).subscribeWith(object : HttpResponseObserver<HttpResponse<GetRoomInfoRsp>>() {
                override fun onSuccess(response: HttpResponse<GetRoomInfoRsp>) {
                    if (response.data != null) {
                        val roomInfoData = response.data!!
                        // a seat change the IM brought meanwhile is newer than the seats fetched
                        if (seatChanges != RoomInfoManager.getInstance().seatChanges) {
                            roomInfoData.tRoomInfo.mSeatUserInfos = AppState.roomInfo.mSeatUserInfos
                        }
                        ChatRoomLauncher.updateRoomInfo(roomInfoData.tRoomInfo)
                        emitter.onNext(response.data)
                    }else{
                        // Missing data becomes an IOException error rather than an empty emission.
                        emitter.onError(IOException("failed"))
                    }
                    // Reached after onError too; the emitter ignores onComplete once it has
                    // terminated.
                    emitter.onComplete()
                }

                override fun onFailure(e: BaseException) {
                    emitter.onError(e)
                }
            }))
        }
    }

    /**
     * Same flow as fetchRoomInfo, but it calls the enter endpoint and has no seat-change check, so
     * the fetched seats go to ChatRoomLauncher unchanged.
     */
    fun fetchRoomInfoAndSubscribe(roomId: Long): Observable<GetRoomInfoRsp> {
        return Observable.create { emitter ->
            addObserver(MaiMaiAgent.getEnterRoomInfo(roomId).subscribeWith(object : HttpResponseObserver<HttpResponse<GetRoomInfoRsp>>() {
                override fun onSuccess(response: HttpResponse<GetRoomInfoRsp>) {
                    // Logs the whole response under the MaiMaiAgent tag before it is checked for
                    // data.
                    Logger.tag("MaiMaiAgent").debug("/room/effective/enter %s", response)
                    if (response.data != null) {
                        val roomInfoData = response.data!!
                        ChatRoomLauncher.updateRoomInfo(roomInfoData.tRoomInfo)
                        emitter.onNext(response.data)
                    }else{
                        emitter.onError(IOException("failed"))
                    }
                    emitter.onComplete()
                }

                override fun onFailure(e: BaseException) {
                    emitter.onError(e)
                }
            }))
        }
    }

}
