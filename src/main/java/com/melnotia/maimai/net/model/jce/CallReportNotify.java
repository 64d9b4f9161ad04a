/*
 * Holds one message string, initialized to empty rather than null.
 */
package com.melnotia.maimai.net.model.jce;

public final class CallReportNotify {
    public String sMsg;

    public CallReportNotify() {
        this.sMsg = "";
    }

}
