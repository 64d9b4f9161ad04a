package com.melnotia.maimai.net.model;

/**
 * One reason on the report screen: its text and whether it is ticked.
 */
public class ReportReason {
    public String text;
    public boolean selected;

    public ReportReason(String text) {
        this(text, false);
    }

    public ReportReason(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }
}
