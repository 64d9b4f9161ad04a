// Stand-in for the XLog library: only the members this app calls.
package com.elvishew.xlog.u2be.u2bb;

import com.elvishew.xlog.u2bb.u2bc_2;
import com.elvishew.xlog.u2bb.u2be;
import com.elvishew.xlog.u2be.u2bd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Appends each log entry as one line to a file in a folder, under the shrunk name the app uses.
 * When the backup rule says so, the file is renamed to its name plus ".bak" and a new one begun.
 */
public class u2bb_2 implements u2bd {
    private final String folder;
    private final com.elvishew.xlog.u2be.u2bb.u2bd.u2bd fileNameGenerator;
    private final com.elvishew.xlog.u2be.u2bb.u2bb.u2bb_2 backupStrategy;
    private final u2be flattener;
    private String fileName;

    u2bb_2(u2bb_3 builder) {
        folder = builder.folder;
        fileNameGenerator = builder.fileNameGenerator;
        backupStrategy = builder.backupStrategy;
        flattener = builder.flattener;
    }

    @Override
    public synchronized void println(int logLevel, String tag, String message) {
        long now = System.currentTimeMillis();
        if (fileName == null || (fileNameGenerator != null && fileNameGenerator.ʻ())) {
            fileName = fileNameGenerator == null ? "log" : fileNameGenerator.ʻ(logLevel, now);
        }
        File file = new File(folder, fileName);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (backupStrategy != null && file.exists() && backupStrategy.ʻ(file)) {
            File backup = new File(file.getPath() + ".bak");
            backup.delete();
            file.renameTo(backup);
        }
        CharSequence line = flattener instanceof u2bc_2
                ? ((u2bc_2) flattener).ʻ(now, logLevel, tag, message)
                : now + "|" + tag + "|" + message;
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.append(line).append('\n');
        } catch (IOException e) {
            System.err.println("log file " + file + " not written: " + e);
        }
    }

    /**
     * Builds the file printer: the folder, then ʻ(name generator), ʻ(backup rule),
     * ʻ(formatter), and ʻ() to build.
     */
    public static class u2bb_3 {
        private final String folder;
        private com.elvishew.xlog.u2be.u2bb.u2bd.u2bd fileNameGenerator;
        private com.elvishew.xlog.u2be.u2bb.u2bb.u2bb_2 backupStrategy;
        private u2be flattener;

        public u2bb_3(String folder) {
            this.folder = folder;
        }

        public u2bb_3 ʻ(com.elvishew.xlog.u2be.u2bb.u2bd.u2bd generator) {
            fileNameGenerator = generator;
            return this;
        }

        public u2bb_3 ʻ(com.elvishew.xlog.u2be.u2bb.u2bb.u2bb_2 strategy) {
            backupStrategy = strategy;
            return this;
        }

        public u2bb_3 ʻ(u2be flattener) {
            this.flattener = flattener;
            return this;
        }

        public u2bb_2 ʻ() {
            return new u2bb_2(this);
        }
    }
}
