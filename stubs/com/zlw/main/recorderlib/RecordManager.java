// Stand-in for the zlw RecordManager audio recorder (not served; no microphone here): a plain
// stand-in that times start/pause/resume and, on stop, writes a silent file of the recorded
// length in the chosen format (MP3 frames or a 16 kHz mono WAV) into the record folder, then
// reports it to the result listener on the main thread, as the real recorder does after stop.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();

    private RecordConfig.RecordFormat format = RecordConfig.RecordFormat.WAV;
    private String recordDir;
    private RecordResultListener resultListener;
    private RecordFftDataListener fftListener;
    private boolean recording;
    private boolean paused;
    private long startedAt;
    private long recordedMs;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * showLog is ignored here, while the real library uses it to turn its own logging on or off.
     */
    public void init(Application application, boolean showLog) {
        if (recordDir == null) recordDir = application.getCacheDir().getAbsolutePath() + "/record/";
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        this.format = format;
    }

    public void changeRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    /**
     * The listener is only stored and never called, whereas the real recorder feeds it spectrum
     * data while a recording runs.
     */
    public void setRecordFftDataListener(RecordFftDataListener listener) {
        fftListener = listener;
    }

    public void start() {
        if (recording) return;
        recording = true;
        paused = false;
        recordedMs = 0;
        startedAt = SystemClock.elapsedRealtime();
    }

    public void pause() {
        if (!recording || paused) return;
        paused = true;
        recordedMs += SystemClock.elapsedRealtime() - startedAt;
    }

    public void resume() {
        if (!recording || !paused) return;
        paused = false;
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (!recording) return;
        if (!paused) recordedMs += SystemClock.elapsedRealtime() - startedAt;
        recording = false;
        paused = false;
        final File file = writeSilence(Math.max(recordedMs, 100));
        mainPost(() -> {
            RecordResultListener l = resultListener;
            if (l != null && file != null) l.onResult(file);
        });
    }

    private File writeSilence(long ms) {
        File dir = new File(recordDir == null ? System.getProperty("java.io.tmpdir") : recordDir);
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date());
        File file = new File(dir, name + format.getExtension());
        try (OutputStream out = new FileOutputStream(file)) {
            if (format == RecordConfig.RecordFormat.MP3) {
                // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: 417-byte frames of 1152 samples
                // whose zeroed side information decodes to silence.
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0xC4;
                long frames = Math.max(1, ms * 44100 / 1152 / 1000);
                for (long i = 0; i < frames; i++) out.write(frame);
            } else {
                int rate = 16000;
                int dataLen = (int) (ms * rate / 1000) * 2;
                if (format == RecordConfig.RecordFormat.WAV) out.write(wavHeader(rate, dataLen));
                out.write(new byte[dataLen]);
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    private static byte[] wavHeader(int rate, int dataLen) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLen);
        return b.array();
    }

    private static void mainPost(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
