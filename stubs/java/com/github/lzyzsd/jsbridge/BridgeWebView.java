// Stand-in for the JsBridge library: only the members this app calls.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A WebView whose page can call handlers registered here, and whose handlers here can call
 * handlers the page registered. The page side is a small script, injected when a page finishes
 * loading, that defines window.WebViewJavascriptBridge with callHandler and registerHandler.
 * Messages are JSON objects: a call has handlerName, data and an optional callbackId; an answer
 * has responseId and responseData.
 */
public class BridgeWebView extends WebView {
    private static final String NATIVE_NAME = "__nativeBridge";
    /**
     * The page's init(fn) does nothing here, so a default handler set by the page never gets
     * anything. In JsBridge that function receives the native messages that carry no handler name.
     */
    private static final String BRIDGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0;"
            + "function post(m){window." + NATIVE_NAME + ".send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var m={handlerName:name,data:data};"
            + "if(cb){var id='js_'+(++seq);callbacks[id]=cb;m.callbackId=id;}post(m);},"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "init:function(fn){},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var cb=callbacks[m.responseId];"
            + "delete callbacks[m.responseId];if(cb){cb(m.responseData);}return;}"
            + "var h=handlers[m.handlerName];if(!h){return;}"
            + "h(m.data,function(r){if(m.callbackId){post({responseId:m.callbackId,responseData:r});}});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> pendingAnswers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextCallbackId = new AtomicInteger();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageMessages(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler of that name; its answer, if any, goes to callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String id = "native_" + nextCallbackId.incrementAndGet();
                pendingAnswers.put(id, callBack);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            return;
        }
        sendToPage(message);
    }

    void injectBridgeScript() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    private void sendToPage(JSONObject message) {
        final String script = "window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handleMessageFromNative("
                + message + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    /** Runs on the main thread: a call from the page, or the page's answer to callHandler. */
    void dispatchFromPage(String json) {
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction answer = pendingAnswers.remove(responseId);
            if (answer != null) {
                answer.onCallBack(message.optString("responseData", null));
            }
            return;
        }
        // A page call that has no handler name finds nothing here and is dropped, and its callback
        // never gets an answer. JsBridge would hand that call to its default handler.
        BridgeHandler handler = handlers.get(message.optString("handlerName"));
        if (handler == null) {
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        handler.handler(message.optString("data", null), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject answer = new JSONObject();
                try {
                    answer.put("responseId", callbackId);
                    answer.put("responseData", data);
                } catch (JSONException e) {
                    return;
                }
                sendToPage(answer);
            }
        });
    }

    /** Receives the page's messages on the WebView's bridge thread. */
    public final class PageMessages {
        @JavascriptInterface
        public void send(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchFromPage(json);
                }
            });
        }
    }
}
