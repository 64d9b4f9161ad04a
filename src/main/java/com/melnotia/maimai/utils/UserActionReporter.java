/*
 * Sends a user action type with the current user id to the server and ignores the reply; failures
 * are only printed.
 */
package com.melnotia.maimai.utils;

import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;

public class UserActionReporter {
    public static void reportUserAction(int type) {
        // The observer returned by subscribeWith is not kept, so callers cannot cancel the request
        // or learn its outcome.
        MaiMaiAgent.reportUserAction(UserSession.getUid(), type).subscribeWith(new HttpResponseObserver<HttpResponse<String>>() {
            @Override
            public void onSuccess(HttpResponse<String> data) {
            }

            @Override
            public void onFailure(BaseException value) {
                value.printStackTrace();
            }
        });
    }

}
