/*
 * App update info: version, url and notice text, with flags for a forced update, showing the
 * notice and showOfficeDownload.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class GetAppUpInfoRsp implements Serializable {
    public boolean isForce;
    public boolean isNeedNotice;
    public String sNotice;
    public String sUrl;
    public String sVersion;
    public boolean showOfficeDownload;
}
