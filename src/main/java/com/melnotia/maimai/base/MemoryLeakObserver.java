/*
 * Logs when an instance is created and, through finalize, when the garbage collector reclaims it.
 * Both lines carry the given name and the instance's toString, so a creation line can be matched
 * with its destroy line.
 */
package com.melnotia.maimai.base;

import com.melnotia.log.Logger;

public class MemoryLeakObserver {

    private static final String TAG = "ou.Master.MenoryLeakObserver";

    private String name;

    public MemoryLeakObserver(String name) {
        this.name = name;

        Logger.tag(TAG).info("MenoryLeakObserver new instance@ " + name + " " + this.toString());
    }

    @Override
    protected void finalize() throws Throwable {
        // Logging errors are swallowed, and super.finalize still runs in the finally block.
        try {
            Logger.tag(TAG).error("MenoryLeakObserver destroy instance@ " + name + " " + this.toString());
        } catch (Exception e) {

        } finally {
            super.finalize();
        }
    }
}
