// Stand-in for the TakePhoto library: only the members this app calls.
package org.devio.takephoto.model;

import java.lang.reflect.Method;

/**
 * A TakePhoto call held back until its permissions are settled.
 */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
