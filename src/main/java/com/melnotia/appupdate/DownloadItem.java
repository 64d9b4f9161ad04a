/*
 * Mutable holder for a download's source, target location and progress.
 */
package com.melnotia.appupdate;

public class DownloadItem {
    public String url;
    public float progress;
    public String path;
    public String fileName;
}
