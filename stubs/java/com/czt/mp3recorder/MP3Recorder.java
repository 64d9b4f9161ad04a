// Stand-in for the mp3recorder part of the GSYRecordWave library: only the members this app calls.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the recording state of the MP3 recorder. This stand-in has no native MP3 encoder: start
 * creates the target file empty and no sound is written to it.
 */
public class MP3Recorder {
    private File recordFile;
    private volatile boolean recording;

    /** Sets the file the next recording goes to. */
    public void ʻ(File recordFile) {
        this.recordFile = recordFile;
    }

    public void start() throws IOException {
        if (recordFile == null) {
            throw new IOException("no record file set");
        }
        File parent = recordFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        new FileOutputStream(recordFile).close();
        recording = true;
    }

    public void stop() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }
}
