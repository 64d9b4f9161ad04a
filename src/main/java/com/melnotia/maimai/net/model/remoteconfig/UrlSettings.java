/*
 * Serializable holder of four public URL string fields, with no behavior of its own.
 */
package com.melnotia.maimai.net.model.remoteconfig;

import java.io.Serializable;

public class UrlSettings implements Serializable {
    public String apiUrl;
    public String h5Url;
    public String officialWebsite;
    public String wsUrl;
}
