// Stand-in for the Chivox speech engine SDK's recorder (not served by any registry). It records
// 16 kHz mono 16-bit PCM from the microphone with the platform's AudioRecord, writes it to the WAV
// file it is given and hands each block to the callback as it comes (the engine is fed from there).
// Under Robolectric, AudioRecord reads what ShadowAudioRecord's source supplies (silence by default);
// blocks are paced to real time so a recording lasts as long as it would on a device.
package com.chivox.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AIRecorder {

    public interface Callback {
        void onStarted();

        void onStopped();

        void onData(byte[] data, int size);
    }

    private static final String TAG = "AIRecorder";
    private static final int SAMPLE_RATE = 16000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final int BLOCK = BYTES_PER_SECOND / 10;

    private volatile boolean running;
    private Thread thread;

    public AIRecorder() {
    }

    /** Starts recording into wavPath; returns -1 when the microphone cannot be opened. */
    public synchronized int start(final String wavPath, final Callback callback) {
        stop();
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, BLOCK * 2));
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open microphone", e);
            return -1;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return -1;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(record, wavPath, callback);
            }
        }, "AIRecorder");
        thread.start();
        return 0;
    }

    /** Ends the recording; returns once the file is complete and onStopped has run. */
    public int stop() {
        Thread t;
        synchronized (this) {
            running = false;
            t = thread;
            thread = null;
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }

    public boolean isRunning() {
        return running;
    }

    private void record(AudioRecord record, String wavPath, Callback callback) {
        RandomAccessFile out = null;
        long pcmBytes = 0;
        try {
            File file = new File(wavPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[44]);
            record.startRecording();
            callback.onStarted();
            byte[] buf = new byte[BLOCK];
            long t0 = System.nanoTime();
            while (running) {
                int n = record.read(buf, 0, buf.length);
                if (n < 0) {
                    break;
                }
                if (n == 0) {
                    continue;
                }
                out.write(buf, 0, n);
                pcmBytes += n;
                callback.onData(buf, n);
                long due = t0 + pcmBytes * 1000000000L / BYTES_PER_SECOND;
                long wait = (due - System.nanoTime()) / 1000000L;
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + wavPath, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
            if (out != null) {
                try {
                    out.seek(0);
                    out.write(wavHeader(pcmBytes));
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot finish " + wavPath, e);
                }
            }
            running = false;
            callback.onStopped();
        }
    }

    private static byte[] wavHeader(long dataLen) {
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, (int) (dataLen + 36));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, 1);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, BYTES_PER_SECOND);
        putShort(h, 32, 2);
        putShort(h, 34, 16);
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataLen);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
