package com.melnotia.maimai.net.model;

/**
 * One cell of the report screen's photo grid: an uploaded photo (url) or the button that adds one (type 1099).
 */
public class ReportPhoto {
    public String url;
    public int type;
}
