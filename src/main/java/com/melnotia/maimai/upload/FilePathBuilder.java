package com.melnotia.maimai.upload;

import com.melnotia.maimai.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Object keys of uploaded files: a folder per kind of file, the user id and a time stamp.
 */
public final class FilePathBuilder {
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);

    /** Folder per upload type (1 avatar, 2 chat, 3 photo, 4 cover, 6 faq, 8/9 voice, 11 music, ...). */
    private static String folder(int type) {
        switch (type) {
            case 1: return "avatar";
            case 2: return "chat";
            case 3: return "photo";
            case 4: return "cover";
            case 6: return "faq";
            case 8:
            case 9: return "voice";
            case 10: return "room";
            case 11: return "music";
            default: return "file" + type;
        }
    }

    private FilePathBuilder() {
    }

    public static String buildFilePath(int type) {
        return "android/" + folder(type) + "/" + UserSession.getUid() + "/" + stamp() + "-"
                + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Key of an uploaded log: launch uploads and developer pulls in their own folders. */
    public static String buildReportPath(boolean isLaunchUpload, boolean zip) {
        return "log/" + (isLaunchUpload ? "launch" : "pull") + "/" + UserSession.getUid() + "/" + stamp()
                + (zip ? ".zip" : ".log");
    }

    private static String stamp() {
        synchronized (TIMESTAMP_FORMAT) {
            return TIMESTAMP_FORMAT.format(new Date());
        }
    }
}
