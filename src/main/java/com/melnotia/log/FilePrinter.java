package com.melnotia.log;

import com.elvishew.xlog.u2c9;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends messages to a single log file through the library set up in the constructor.
 */
public class FilePrinter extends BasePrinter {
    /**
     * Shared by every entry. Locale.ENGLISH keeps the text independent of the device locale.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
            Locale.ENGLISH);

    public FilePrinter(LogConfig config) {
        com.elvishew.xlog.u2bc_2 configuration = new com.elvishew.xlog.u2bc_2.u2bb_2().ʻ(Integer.MIN_VALUE).ˎ();


        File file = config.file;
        // getParent returns null when the configured file has no directory part.
        String path = file.getParent();
        final String filePath = file.getName();


        u2c9.ʻ(
                configuration
                ,
                new com.elvishew.xlog.u2be.u2bd[]{
                        new com.elvishew.xlog.u2be.u2bb.u2bb_2.u2bb_3(path)
                                .ʻ(new com.elvishew.xlog.u2be.u2bb.u2bd.u2bd() {
                                    @Override
                                    public String ʻ(int logType, long createdMillis) {
                                        // Returns the configured file name whatever the log type
                                        // or creation time.
                                        return filePath;
                                    }

                                    @Override
                                    public boolean ʻ() {
                                        return false;
                                    }
                                })
                                .ʻ(new com.elvishew.xlog.u2be.u2bb.u2bb.u2bb_2() {
                                    @Override
                                    public boolean ʻ(File file) {
                                        // True once the file exceeds 50 MiB, i.e. 52,428,800
                                        // bytes.
                                        return file.length() > 50 * 1024 * 1024;
                                    }
                                })
                                .ʻ((com.elvishew.xlog.u2bb.u2be) new com.elvishew.xlog.u2bb.u2bc_2() {
                                    @Override
                                    public CharSequence ʻ(long timestamp, int level, String tag, String message) {
                                        // Each entry reads time|tag|message, with the time given
                                        // to the millisecond.
                                        return DATE_FORMAT.format(new Date(timestamp)) + "|" + tag + "|" + message;
                                    }
                                })
                                .ʻ()
                }
                );


    }




    @Override
    void writeLog(File file, int level, String tag, String msg, Throwable tr) {
        try {
            // Only tag and message are passed on here. Any failure is caught and printed, so file
            // problems never throw into the caller.
            u2c9.ʻ(tag).ʾ(msg);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
