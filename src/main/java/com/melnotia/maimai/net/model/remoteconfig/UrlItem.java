package com.melnotia.maimai.net.model.remoteconfig;

import java.io.Serializable;
import java.util.List;

public class UrlItem implements Serializable {
    public UrlSettings urlSettings;
    /** extra hosts whose cookies and pages the web views accept */
    public List<String> cookies;
}
