// Stand-in for the CC component bus library: only the members this app calls.
package com.billy.cc.core.component;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One call to a named component. Components are the IComponent classes the app lists in its
 * resource META-INF/services/com.billy.cc.core.component.IComponent, one class name a line.
 */
public class CC {
    private static final String TAG = "CC";
    /** How long a call made off the main thread waits for a component that answers later. */
    private static final long ASYNC_WAIT_MS = 2000;
    private static final AtomicInteger NEXT_CALL_ID = new AtomicInteger();
    private static final Map<String, Pending> PENDING = new ConcurrentHashMap<>();
    private static volatile Map<String, IComponent> components;
    static volatile boolean verboseLog = true;

    private final String componentName;
    private final String actionName;
    private final Context context;
    private final Map<String, Object> params;
    private String callId;

    private CC(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        context = builder.context;
        params = builder.params;
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    /** Hands a component's answer to the call with this id. */
    public static void sendCCResult(String callId, CCResult result) {
        if (callId == null) {
            return;
        }
        Pending pending = PENDING.get(callId);
        if (pending == null) {
            log("result for a call that is over: " + callId);
            return;
        }
        pending.result = result;
        pending.latch.countDown();
    }

    public Context getContext() {
        return context;
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallId() {
        return callId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key, T defaultValue) {
        Object value = params.get(key);
        return value == null ? defaultValue : (T) value;
    }

    /**
     * Runs the component on the calling thread and returns its answer. An answer promised for later
     * (onCall returned true) is waited for only off the main thread.
     */
    public CCResult call() {
        IComponent component = findComponent(componentName);
        if (component == null) {
            log("no component named " + componentName);
            return CCResult.error(CCResult.CODE_ERROR_NO_COMPONENT_FOUND);
        }
        callId = componentName + ":" + NEXT_CALL_ID.incrementAndGet();
        Pending pending = new Pending();
        PENDING.put(callId, pending);
        try {
            // An exception thrown by onCall leaves call() once the pending entry is removed. The
            // CC library catches it and returns an error result instead.
            boolean answersLater = component.onCall(this);
            if (pending.result == null && answersLater && Looper.myLooper() != Looper.getMainLooper()) {
                pending.latch.await(ASYNC_WAIT_MS, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            PENDING.remove(callId);
        }
        // A wait that runs out of time also ends here with CODE_ERROR_CALLBACK_NOT_INVOKED, while
        // the CC library reports a timeout with a code of its own.
        if (pending.result == null) {
            log("no result from " + componentName + " for " + actionName);
            return CCResult.error(CCResult.CODE_ERROR_CALLBACK_NOT_INVOKED);
        }
        return pending.result;
    }

    private static IComponent findComponent(String name) {
        Map<String, IComponent> found = components;
        if (found == null) {
            synchronized (CC.class) {
                found = components;
                if (found == null) {
                    found = new HashMap<>();
                    // Components are looked up once and kept for the life of the process, so a
                    // class added to the services list later is never seen. The CC library fills
                    // its registry through its build plugin instead, and can also reach components
                    // in other processes, which this stub cannot.
                    Iterator<IComponent> it = ServiceLoader.load(IComponent.class, CC.class.getClassLoader()).iterator();
                    while (it.hasNext()) {
                        try {
                            IComponent component = it.next();
                            found.put(component.getName(), component);
                        } catch (ServiceConfigurationError e) {
                            // a listed component that this build doesn't hold: not registered
                            log(e.getMessage());
                        }
                    }
                    components = found;
                }
            }
        }
        return found.get(name);
    }

    private static void log(String message) {
        if (verboseLog) {
            Log.d(TAG, message);
        }
    }

    private static final class Pending {
        final CountDownLatch latch = new CountDownLatch(1);
        volatile CCResult result;
    }

    /** Collects the target component, action, context and parameters of one call. */
    public static class Builder {
        private final String componentName;
        private String actionName;
        private Context context;
        private final Map<String, Object> params = new HashMap<>();

        Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params.clear();
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }
}
