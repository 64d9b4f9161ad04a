/*
 * Opens the Backend's h5 page in PTWebViewActivity and feeds messages to the object registered as
 * "__nativeBridge", as page script would send them. After each message the main looper is idled,
 * because the handlers run there. Results are checked in the fragment's views, the system
 * clipboard, and the last JavaScript evaluated on the web view, which carries callback ids and
 * result codes back to the page.
 */
package com.melnotia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallevex.keke.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.melnotia.backend.Backend;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A web page of the stand-in's h5 address in PTWebViewActivity; calls from the page reach
 * the JS-bridge handlers (title, clipboard, share) and their answers go back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class WebPageTest {

    @Test
    public void pageCallsReachTheBridgeHandlers() {
        Context app = RuntimeEnvironment.getApplication();
        PTWebViewFragment fragment = openPage();
        BridgeWebView webView = fragment.getWebView();
        // The shadow hands back the Java object the web view registered under that name, and send
        // delivers one JSON message to it.
        BridgeWebView.PageMessages page = (BridgeWebView.PageMessages) shadowOf(webView).getJavascriptInterface("__nativeBridge");

        // This message has no callbackId, so the check is only that the title view changed.
        page.send("{\"handlerName\":\"setNavigatorTitle\",\"data\":\"Party night\"}");
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = fragment.getView().findViewById(R.id.comm_title_tv);
        assertEquals("Party night", title.getText().toString());

        // Because of the callbackId, the answer evaluated in the page must carry "js_1".
        page.send("{\"handlerName\":\"handleClipboard\",\"data\":\"ROOM-42\",\"callbackId\":\"js_1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ROOM-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("js_1"));

        // no Facebook app on this device: the page hears the share failed (code 2)
        page.send("{\"handlerName\":\"handleShare\",\"data\":\"{\\\"type\\\":\\\"facebook\\\",\\\"url\\\":\\\"http://x/1\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The code sits inside a JS string literal, so the match looks for its escaped quotes.
        assertTrue(js, js.contains("handleShareCb") && js.contains("\\\"code\\\":2"));
    }

    @Test
    public void callsWithNoDataAreAnsweredInsteadOfCrashing() {
        BridgeWebView webView = openPage().getWebView();
        BridgeWebView.PageMessages page = (BridgeWebView.PageMessages) shadowOf(webView).getJavascriptInterface("__nativeBridge");

        // playVoice without data: the page hears playing failed (code 4)
        page.send("{\"handlerName\":\"playVoice\",\"callbackId\":\"js_1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("onPlayVoiceEnd") && js.contains("\\\"code\\\":4"));

        // a command without data is answered as any bad command
        page.send("{\"handlerName\":\"command\",\"callbackId\":\"js_2\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The answer is found by the callback id "js_2" alone.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("js_2"));
    }

    /** The stand-in's h5 page opened in PTWebViewActivity, as the app opens a web page. */
    private static PTWebViewFragment openPage() {
        // The page address is built from the Backend's base URL, and PTWebViewActivity.newIntent
        // carries the config in the intent.
        PTWebViewConfig config = new PTWebViewConfig(Backend.shared().baseUrl() + "/h5/index.html");
        PTWebViewActivity activity = Robolectric.buildActivity(PTWebViewActivity.class,
                PTWebViewActivity.newIntent(RuntimeEnvironment.getApplication(), config)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PTWebViewFragment fragment = null;
        // If more than one PTWebViewFragment is attached, the loop keeps the last, and the assert
        // fails when there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PTWebViewFragment) {
                fragment = (PTWebViewFragment) f;
            }
        }
        assertNotNull(fragment);
        return fragment;
    }
}
