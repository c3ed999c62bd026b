// Stand-in for mp3recorder's MP3Recorder (not served here): this host has no microphone, so the recording is silence;
// stop writes to the file as many silent MP3 frames (MPEG-1 layer III, 44.1 kHz mono, 32 kbit/s) as it lasted.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {

    /** One frame holds 1152 samples: 26 ms. */
    private static final int FRAME_BYTES = 104;
    private static final double FRAME_MS = 1152 * 1000.0 / 44100;

    private final File mFile;
    private long mStartTime;
    private boolean mRecording;

    public MP3Recorder(File file) {
        mFile = file;
    }

    public void start() throws IOException {
        new FileOutputStream(mFile).close();
        mStartTime = System.currentTimeMillis();
        mRecording = true;
    }

    public void stop() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x10;
        frame[3] = (byte) 0xC0;
        long frames = Math.max(1, Math.round((System.currentTimeMillis() - mStartTime) / FRAME_MS));
        try (OutputStream out = new FileOutputStream(mFile)) {
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException ignored) {
        }
    }

    /** The input level: silence. */
    public int getVolume() {
        return 0;
    }
}
