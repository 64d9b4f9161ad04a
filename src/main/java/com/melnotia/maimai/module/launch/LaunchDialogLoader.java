/*
 * Fetches three launch-time results in parallel: app update info, the daily task sign list and the
 * popup activity list. It merges them into one LaunchDialogData, saves that in a static field, and
 * then triggers at most one follow-up: an update check, a popup event or a daily task event. Each
 * request maps its own error to a freshly built HttpResponse, so one failed call cannot stop the
 * other two from being combined. dialogRequested allows one load per loader instance. The
 * subscription's Disposable goes to the calling activity's addObserver.
 */
package com.melnotia.maimai.module.launch;

import com.melnotia.appupdate.UpdateManager;
import com.melnotia.appupdate.install.AppUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.DailyTaskEvent;
import com.melnotia.maimai.events.CheckPopupActEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.act.PopupActItem;
import com.melnotia.maimai.net.model.jce.GetAppUpInfoRsp;
import com.melnotia.maimai.net.model.task.TaskDaily;
import com.melnotia.maimai.utils.DeviceUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;
import io.reactivex.Observable;

import java.util.List;

public class LaunchDialogLoader {
    /**
     * Result holder for one load. Each field stays null when its response was null or not marked
     * success, and the follow-up choice treats null as "nothing to show".
     */
    public static class LaunchDialogData {
        public GetAppUpInfoRsp appUpInfoRsp;
        public TaskDaily taskDaily;
        public List<PopupActItem> popupActItemList;

        @Override
        public String toString() {
            return "LaunchDialogData{" +
                    "getAppUpInfoRsp=" + appUpInfoRsp +
                    ", taskDaily=" + taskDaily +
                    ", popupActItemList=" + popupActItemList +
                    '}';
        }
    }

    /**
     * Static, so any code can read the last merged result after the subscriber runs. Each
     * successful emission overwrites it.
     */
    public static LaunchDialogData launchDialogData;
    /**
     * Set before the request starts and never reset. A second call on the same instance returns at
     * once, even when the first load ended in an error.
     */
    boolean dialogRequested = false;

    public void loadLaunchDialog(BaseActivity activity) {
        if (dialogRequested) {
            return;
        }
        dialogRequested = true;
        // zip emits only after all three sources have emitted. That is why each source gets its
        // own onErrorReturn: without it, a single failing request would send the whole zip to the
        // error consumer and no dialog would be chosen.
        Observable<LaunchDialogData> observable =
                Observable.zip(
                        MaiMaiAgent.getAppUpInfo(DeviceUtils.getChannel(), 2, DeviceUtils.sAppVersion)
                                .onErrorReturn(throwable -> new HttpResponse<>()),
                        MaiMaiAgent.getTaskSignList()
                                .onErrorReturn(throwable -> new HttpResponse<>()),
                        MaiMaiAgent.getPopupList()
                                .onErrorReturn(throwable -> new HttpResponse<>()),


                        new Function3<HttpResponse<GetAppUpInfoRsp>,
                                HttpResponse<TaskDaily>,
                                HttpResponse<List<PopupActItem>>,
                                LaunchDialogData>() {
                            @Override
                            public LaunchDialogData apply(HttpResponse<GetAppUpInfoRsp> appUpInfoResponse, HttpResponse<TaskDaily> taskResponse, HttpResponse<List<PopupActItem>> popupResponse) throws Exception {
                                // Copies each payload only when that response exists and reports
                                // success. For example, if the popup call failed and the other two
                                // succeeded, popupActItemList stays null and the other two fields
                                // are filled.
                                LaunchDialogData launchDialogData = new LaunchDialogData();
                                if (appUpInfoResponse != null && appUpInfoResponse.success) {
                                    launchDialogData.appUpInfoRsp = appUpInfoResponse.data;
                                }
                                if (taskResponse != null && taskResponse.success) {
                                    launchDialogData.taskDaily = taskResponse.data;
                                }
                                if (popupResponse != null && popupResponse.success) {
                                    launchDialogData.popupActItemList = popupResponse.data;
                                }
                                return launchDialogData;
                            }
                        });
        activity.addObserver(
                observable.subscribe(new Consumer<LaunchDialogData>() {
                                 @Override
                                 public void accept(LaunchDialogData launchDialogData) throws Exception {
                                     // The static field is written before the decision, so it also
                                     // holds data for the dialogs that were not chosen.
                                     LaunchDialogLoader.launchDialogData = launchDialogData;
                                     Logger.debugAll("handleLaunchDialog ok. launchDialogData = %s", LaunchDialogLoader.launchDialogData);
                                     // Only one dialog: update first, then popups, then the daily task
                                     if (LaunchDialogLoader.launchDialogData.appUpInfoRsp != null &&
                                             AppUtils.isNewerThanCurrent(LaunchDialogLoader.launchDialogData.appUpInfoRsp.sVersion) &&
                                             LaunchDialogLoader.launchDialogData.appUpInfoRsp.isNeedNotice) {
                                         // Example: update info is present, AppUtils reports
                                         // sVersion as newer, and isNeedNotice is true. Then only
                                         // the update check runs, and popups and the daily task
                                         // are skipped even if they were loaded.
                                         UpdateManager.getInstance().checkUpdate(LaunchDialogLoader.launchDialogData.appUpInfoRsp);
                                     } else if (LaunchDialogLoader.launchDialogData.popupActItemList != null
                                             && !LaunchDialogLoader.launchDialogData.popupActItemList.isEmpty()) {
                                         // Reached only when no update notice applies. An empty
                                         // popup list counts as absent and falls through to the
                                         // daily task.
                                         EventBusHelper.postStickyMessage(new CheckPopupActEvent(LaunchDialogLoader.launchDialogData.popupActItemList));
                                     } else if (LaunchDialogLoader.launchDialogData.taskDaily != null) {
                                         // Last choice. It runs only when there is no update
                                         // notice and no non-empty popup list.
                                         EventBusHelper.postStickyMessage(new DailyTaskEvent(LaunchDialogLoader.launchDialogData.taskDaily));
                                     }
                                 }
                             }, new Consumer<Throwable>() {
                                 @Override
                                 public void accept(Throwable throwable) throws Exception {
                                     // Only logs. Nothing is shown, and because dialogRequested
                                     // stays true, this instance does not retry.
                                     Logger.debugAll(throwable, "handleLaunchDialog error");
                                 }
                             }
                ));
    }

}
