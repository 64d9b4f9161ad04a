package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

/**
 * Whether the week-rank entry is shown, and the page it opens.
 */
public class WeekRankSwitch implements Serializable {
    private boolean show;
    private String url;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
