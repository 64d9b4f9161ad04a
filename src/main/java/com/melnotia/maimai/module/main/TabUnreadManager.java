package com.melnotia.maimai.module.main;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.module.main.tab.helper.BottomTab;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.TaskNum;

/**
 * Asks the server what is new for the bottom bar's badges and posts a TabUnreadEvent for the tab:
 * the task rewards waiting (personal tab) and whether a party started since the user last looked
 * (live tab, shown as a dot).
 */
public class TabUnreadManager {

    /**
     * A tab's badge: a count, -1 for a dot, 0 for none.
     */
    public static class TabUnreadEvent {
        public final int tabType;
        public final long count;

        public TabUnreadEvent(int tabType, long count) {
            this.tabType = tabType;
            this.count = count;
        }
    }

    public void fetchMeTabUnread() {
        MaiMaiAgent.getTaskNum().subscribe(new HttpResponseObserver<HttpResponse<TaskNum>>() {
            @Override
            public void onSuccess(HttpResponse<TaskNum> response) {
                TaskNum taskNum = response == null ? null : response.data;
                if (taskNum == null) {
                    return;
                }
                AppState.taskNum = taskNum;
                EventBusHelper.postMessage(new TabUnreadEvent(BottomTab.TYPE_PERSONAL,
                        taskNum.dailyTaskAward + taskNum.growTaskAward));
            }

            @Override
            public void onFailure(BaseException e) {
            }
        });
    }

    public void fetchPartyNew() {
        MaiMaiAgent.hasNewAct(AppState.userTime.get(), AppState.officialTime.get())
                .subscribe(new HttpResponseObserver<HttpResponse<Integer>>() {
                    @Override
                    public void onSuccess(HttpResponse<Integer> response) {
                        boolean hasNew = response != null && response.data != null && response.data > 0;
                        EventBusHelper.postMessage(new TabUnreadEvent(BottomTab.TYPE_LIVE, hasNew ? -1 : 0));
                    }

                    @Override
                    public void onFailure(BaseException e) {
                    }
                });
    }
}
