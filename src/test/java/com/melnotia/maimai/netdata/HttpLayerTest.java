/*
 * Calls MaiMaiAgent.getUserConfig against the backend twice, first with a valid session token and
 * then with an empty one. The helper subscribes an HttpResponseObserver that stores either the
 * response or the BaseException in one AtomicReference, then waits until it is set. The first call
 * must return the audio type set on the backend inside a typed UserConfig. The second must fail
 * with code 401.
 */
package com.melnotia.maimai.netdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.NetDataEndpoints;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** MaiMaiAgent calls reach the backend with the common parameters; typed answers and errors come back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetDataTestApplication.class)
public class HttpLayerTest {

    /**
     * AtomicReference carries the result from the callback thread to the test thread. Callers read
     * it with get() right away.
     */
    private static AtomicReference<Object> call() {
        AtomicReference<Object> result = new AtomicReference<>();
        MaiMaiAgent.getUserConfig().subscribe(new HttpResponseObserver<HttpResponse<UserConfig>>() {
            @Override
            public void onSuccess(HttpResponse<UserConfig> response) {
                result.set(response);
            }

            @Override
            public void onFailure(BaseException e) {
                result.set(e);
            }
        });
        // Null means neither callback has run yet. Success and failure both store a non-null
        // value.
        MainLooper.waitUntil(() -> result.get() != null);
        return result;
    }

    @Test
    public void typedAnswerForTheSessionUser_andServerErrorReachesFailure() {
        Backend backend = Backend.shared();
        State.User user = backend.state.createUser("alice");
        // The backend's audio type map is keyed by uid. The value "2" is what getAudioType must
        // report.
        backend.state.feature(NetDataEndpoints.UserConfigState.class).audioType.put(user.uid, "2");
        // The token is how the backend identifies the user for this call.
        UserSession.setToken(user.token);

        Object ok = call().get();
        // String.valueOf(ok) as the message shows the exception if the call failed instead.
        assertTrue(String.valueOf(ok), ok instanceof HttpResponse);
        assertEquals("2", ((UserConfig) ((HttpResponse<?>) ok).data).getAudioType());

        // without a session the server answers 401, which reaches the caller's error path
        UserSession.setToken("");
        Object failed = call().get();
        assertTrue(String.valueOf(failed), failed instanceof BaseException);
        // A missing session surfaces as error code 401 in getmErrCode.
        assertEquals(401, ((BaseException) failed).getmErrCode());
    }
}
