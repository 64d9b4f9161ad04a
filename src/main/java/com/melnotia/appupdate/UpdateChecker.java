package com.melnotia.appupdate;

import io.reactivex.Observable;

/**
 * Asks whether a newer version is available and describes it.
 */
public interface UpdateChecker {
    /**
     * Emits this checker once the check has found an update; errors when there is none.
     */
    Observable<UpdateChecker> checkUpdate(Object checkObj);

    String downloadUrl();

    boolean isNeedNotice();

    boolean hasUpdate();

    String updateDesc();

    boolean forceUpdate();

    String versionName();

    String newVersionName();

    boolean showOfficeDownload();
}
