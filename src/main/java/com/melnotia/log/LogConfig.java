/*
 * Holds the settings the printers read, and only Builder.build creates one, copying every builder
 * field. In the shown code LogcatPrinter reads showThreadInfo and logLevel, and FilePrinter reads
 * file.
 */
package com.melnotia.log;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class LogConfig {
    File file;
    long sizeLimit;
    boolean showThreadInfo;
    boolean enableFallback;
    int logLevel;

    Context context;

    private LogConfig(Builder builder) {
        this.file = builder.file;
        this.sizeLimit = builder.sizeLimit;
        this.showThreadInfo = builder.showThreadInfo;
        this.enableFallback = builder.enableFallback;
        this.logLevel = builder.logLevel;
        this.context=builder.context;
    }


    public static class Builder {
        /**
         * Defaults apply when a setter is not called; Log.VERBOSE is the lowest standard priority,
         * so it lets every standard level through LogcatPrinter.isLoggable.
         */
        File file = new File("/mnt/sdcard/.kito/logs/logs.log");
        long sizeLimit = 20;
        boolean showThreadInfo = true;
        boolean enableFallback = true;
        int logLevel = Log.VERBOSE;
        Context context;

        /**
         * Context is required; the setters are optional and return this for chaining.
         */
        public Builder(Context context){
            this.context=context;
        }
        /**
         * 文件路径
         */
        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        /**
         * 文件大小限制
         */
        public Builder setSizeLimit(long sizeLimit) {
            this.sizeLimit = sizeLimit;
            return this;
        }

        public Builder setShowThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        public Builder setEnableFallback(boolean enableFallback) {
            this.enableFallback = enableFallback;
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * Each call builds a new LogConfig from the current values, so later builder changes do
         * not reach configs already built.
         */
        public LogConfig build() {
            return new LogConfig(this);
        }
    }


}
