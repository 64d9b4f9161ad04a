// Stand-in for the mp3recorder part of the GSYRecordWave library: only the members this app calls.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records to an MP3 file. This stand-in has no microphone or encoder: from start to stop it
 * writes silent MPEG-1 Layer III frames (mono, 44.1 kHz, 128 kbit/s) at the pace a real recording
 * would, so the file is a playable MP3 whose length matches the recording time.
 */
public class MP3Recorder {
    /** Frame header: MPEG-1, Layer III, no CRC, 128 kbit/s, 44.1 kHz, no padding, mono. */
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0};
    /** 144 * 128000 / 44100 bytes; an all-zero side info and body decode to silence. */
    private static final int FRAME_LENGTH = 417;
    /** 1152 samples at 44.1 kHz. */
    private static final long FRAME_NANOS = 1152L * 1_000_000_000L / 44100L;

    private File recordFile;
    private volatile boolean recording;
    private Thread writer;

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
        final OutputStream out = new FileOutputStream(recordFile);
        recording = true;
        writer = new Thread(() -> writeFrames(out), "MP3Recorder");
        writer.start();
    }

    private void writeFrames(OutputStream out) {
        byte[] frame = new byte[FRAME_LENGTH];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
        long startNanos = System.nanoTime();
        long written = 0;
        try {
            while (true) {
                boolean last = !recording;
                long due = (System.nanoTime() - startNanos) / FRAME_NANOS;
                for (; written < due; written++) {
                    out.write(frame);
                }
                if (last) {
                    break;
                }
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException ignored) {
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Ends the recording; the file is complete when this returns. */
    public void stop() {
        recording = false;
        Thread thread = writer;
        writer = null;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRecording() {
        return recording;
    }
}
