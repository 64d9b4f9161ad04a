/*
 * Decides whether to offer an app update and exposes the result through the UpdateChecker getters.
 * checkUpdate builds an Observable that either asks the server for update info or uses a response
 * the caller already has. On success it copies the notice, download URL, version and flags into
 * this instance's fields and emits the instance itself; otherwise it posts an UpdateEvents event
 * and ends with an error. A non-forced update is offered only when NewDayTracker reports a new day
 * for updates, and that limit does not apply to forced ones. The getters read whatever the last
 * successful check stored.
 */
package com.melnotia.maimai.update;

import com.melnotia.appupdate.UpdateChecker;
import com.melnotia.appupdate.event.UpdateEvents;
import com.melnotia.appupdate.install.AppUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetAppUpInfoRsp;
import com.melnotia.maimai.utils.DeviceUtils;
import com.melnotia.maimai.utils.NewDayTracker;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

public class AppUpdateChecker implements UpdateChecker {
    private static final String TAG = "AppUpdateChecker";
    /**
     * These fields are written by checkUpdate and read by the getters; force is written even when
     * a check then ends with no update.
     */
    private boolean force;
    private boolean isNeedNotice;
    private boolean showOfficeDownload;
    private String updateDesc;
    private String url;
    private String version;

    @Override
    public Observable<UpdateChecker> checkUpdate(final Object checkObj) {
        if (null == checkObj) {
            return Observable.create(new ObservableOnSubscribe<UpdateChecker>() {
                @Override
                public void subscribe(final ObservableEmitter<UpdateChecker> emitter) throws Exception {
                    // Queries the server with the device channel, the fixed value 2 and the
                    // current app version; a network or server failure goes to the emitter as an
                    // error without posting UpdateEvents.
                    MaiMaiAgent.getAppUpInfo(DeviceUtils.getChannel(), 2, DeviceUtils.sAppVersion).subscribe(new HttpResponseObserver() {
                        @Override
                        public void onSuccess(Object o) {
                            handleResponse((HttpResponse<GetAppUpInfoRsp>) o);
                        }

                        @Override
                        public void onFailure(BaseException e) {
                            emitter.onError(e);
                        }

                        public void handleResponse(final HttpResponse<GetAppUpInfoRsp> rspHttpResponse) {
                            Logger.tag("MaiMaiAgent").debugAll("/support/app/getAppUpInfo %s", rspHttpResponse);
                            // An update counts only if the call succeeded, data is present, its
                            // version is newer than the installed one and the server asks for a
                            // notice; for example, a newer version with isNeedNotice false still
                            // ends as no update.
                            if (rspHttpResponse.success&&
                                    null != rspHttpResponse.data&&AppUtils.isNewerThanCurrent(rspHttpResponse.data.sVersion)&&rspHttpResponse.data.isNeedNotice) {

                                AppUpdateChecker.this.force=rspHttpResponse.data.isForce;
                                // A non-forced update is dropped unless NewDayTracker reports a
                                // new day; UpdateEvents is posted here just as when nothing newer
                                // exists.
                                if(!AppUpdateChecker.this.force&&!NewDayTracker.isNewDayForUpdate()){
                                    EventBus.getDefault().post(new UpdateEvents());
                                    emitter.onError(new Exception("no update"));
                                    return;
                                }
                                // Records the day through NewDayTracker before emitting, whether
                                // or not the update is forced.
                                NewDayTracker.markUpdateDay();
                                Logger.tag("AppUpdateChecker").debug("need update");
                                AppUpdateChecker.this.force=rspHttpResponse.data.isForce;
                                AppUpdateChecker.this.updateDesc=rspHttpResponse.data.sNotice;
                                AppUpdateChecker.this.url=rspHttpResponse.data.sUrl;
                                AppUpdateChecker.this.version=rspHttpResponse.data.sVersion;
                                AppUpdateChecker.this.isNeedNotice=rspHttpResponse.data.isNeedNotice;
                                AppUpdateChecker.this.showOfficeDownload=rspHttpResponse.data.showOfficeDownload;
                                // Emits this checker itself, so subscribers read the details
                                // through the getters.
                                emitter.onNext(AppUpdateChecker.this);
                                emitter.onComplete();
                            }else{
                                EventBus.getDefault().post(new UpdateEvents());
                                emitter.onError(new Exception("no update"));
                            }
                        }
                    });


                }
            });
        } else {
            return Observable.create(new ObservableOnSubscribe<UpdateChecker>() {
                @Override
                public void subscribe(final ObservableEmitter<UpdateChecker> emitter) throws Exception {
                    try {

                        // Unlike the server path, this one does not compare versions or check
                        // isNeedNotice, so the caller's response is taken as an available update.
                        // A wrong type throws ClassCastException here, which the catch turns into
                        // UpdateEvents plus an error.
                        GetAppUpInfoRsp updateInfo = (GetAppUpInfoRsp) checkObj;
                        AppUpdateChecker.this.force=updateInfo.isForce;
                        if(!AppUpdateChecker.this.force&&!NewDayTracker.isNewDayForUpdate()){
                            EventBus.getDefault().post(new UpdateEvents());
                            emitter.onError(new Exception("no update"));
                            return;
                        }
                        NewDayTracker.markUpdateDay();
                        AppUpdateChecker.this.updateDesc=updateInfo.sNotice;
                        AppUpdateChecker.this.url=updateInfo.sUrl;
                        AppUpdateChecker.this.version=updateInfo.sVersion;
                        AppUpdateChecker.this.isNeedNotice=updateInfo.isNeedNotice;
                        AppUpdateChecker.this.showOfficeDownload=updateInfo.showOfficeDownload;

                        emitter.onNext(AppUpdateChecker.this);
                        emitter.onComplete();


                    } catch (Throwable e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new UpdateEvents());
                        emitter.onError(e);
                    }

                }
            });
        }
    }

    @Override
    public String downloadUrl() {
        return url;
    }

    @Override
    public boolean isNeedNotice() {
        return isNeedNotice;
    }

    @Override
    public boolean hasUpdate() {
        // Recomputed on each call from the stored version rather than cached from the check.
        return AppUtils.isNewerThanCurrent(version);
    }

    @Override
    public String updateDesc() {
        return updateDesc;
    }

    @Override
    public boolean forceUpdate() {
        return force;
    }

    @Override
    public String versionName() {
        // Reads the installed app's version name from the utilcode library, not from the server
        // response; newVersionName gives the server's version.
        return com.blankj.utilcode.util.AppUtils.getAppVersionName();
    }

    @Override
    public String newVersionName() {
        return version;
    }

    @Override
    public boolean showOfficeDownload() {
        return showOfficeDownload;
    }
}
