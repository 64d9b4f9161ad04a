/*
 * Writes log entries to one file through the XLog library. The constructor sets XLog up globally
 * with a single file printer whose directory and name come from config.file, so that setup must
 * exist before writeLog runs. writeLog then hands each finished entry to XLog under the given tag.
 */
package com.melnotia.log;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FilePrinter extends BasePrinter {
    /**
     * Shared by the flattener below, which turns each entry into a millisecond timestamp, the tag
     * and the message joined by |.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
            Locale.ENGLISH);

    public FilePrinter(LogConfig config) {
        // Integer.MIN_VALUE lets every entry through XLog; this class keeps BasePrinter's
        // isLoggable, which returns true, so config.logLevel does not filter file output.
        com.elvishew.xlog.LogConfiguration configuration = new com.elvishew.xlog.LogConfiguration.Builder().logLevel(Integer.MIN_VALUE).build();


        File file = config.file;
        String path = file.getParent();
        final String fileName = file.getName();


        XLog.init(
                configuration
                ,
                new com.elvishew.xlog.printer.Printer[]{
                        new com.elvishew.xlog.printer.file.FilePrinter.Builder(path)
                                .fileNameGenerator(new com.elvishew.xlog.printer.file.naming.FileNameGenerator() {
                                    @Override
                                    public String generateFileName(int logType, long createdMillis) {
                                        // Always the same name, and isFileNameChangeable returns
                                        // false, so every entry lands in one file in the parent
                                        // directory.
                                        return fileName;
                                    }

                                    @Override
                                    public boolean isFileNameChangeable() {
                                        return false;
                                    }
                                })
                                .backupStrategy(new com.elvishew.xlog.printer.file.backup.BackupStrategy() {
                                    @Override
                                    public boolean shouldBackup(File file) {
                                        // Backs up once the file is larger than 50 * 1024 * 1024 =
                                        // 52,428,800 bytes.
                                        return file.length() > 50 * 1024 * 1024;
                                    }
                                })
                                .flattener(new com.elvishew.xlog.flattener.DefaultFlattener() {
                                    @Override
                                    public CharSequence flatten(long timestamp, int level, String tag, String message) {
                                        return DATE_FORMAT.format(new Date(timestamp)) + "|" + tag + "|" + message;
                                    }
                                })
                                .build()
                }
                );


    }




    @Override
    void writeLog(File file, int level, String tag, String msg, Throwable tr) {
        try {
            // The level, file and tr arguments go unused: BasePrinter.logInternal has already put
            // any stack trace into msg, and every entry is written at XLog info level.
            XLog.tag(tag).i(msg);

        } catch (Throwable e) {
            // Any failure inside XLog is printed here and not rethrown to the caller.
            e.printStackTrace();
        }
    }


}
