/*
 * Records 16 kHz stereo 16-bit PCM from the microphone and appends the raw samples, with no
 * header, to a file on a background thread. startRecord creates the AudioRecord on first use, sets
 * the status to recording, starts a Handler tick that reports elapsed time to the listener, and
 * hands writeDataTOFile to the thread pool. The volatile status field is the only signal between
 * threads: the writer loops while it equals recoding, and pauseRecord, stopRecord and canel end
 * that loop by changing it. After the loop the writer stops the recorder and, if the status is the
 * end value, calls release or canel depending on whether fileName was cleared.
 */
package com.live.voice_room.bussness.square.util.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.privador.library.util.common.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioRecorderUtil {
    //输入采样率
    private final static int AUDIO_SAMPLE_RATE = 16000;  //16KHz
    //输入通道
    private final static int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_STEREO;     //双声道
    //输入采样数据格式
    private final static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;     //16-bit

    private final static int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;   //麦克风

    /**
     * Minimum buffer size reported by AudioRecord; it is set in initAudio, and the writer reads a
     * quarter of it per call.
     */
    private int bufferSizeInBytes = 0;

    /**
     * Status values; recodEnd is both the initial state and the state after stop, cancel or
     * release.
     */
    public static int recoding = 0x1;//正在录音
    public static int recodPasue = 0x2;//暂停
    public static int recodEnd = 0x0;//结束

    /**
     * Volatile because the UI thread writes it while the writer thread reads it in its loop
     * condition.
     */
    private volatile int status = recodEnd;

    private AudioRecord audioRecord;

    private final Handler mHandler = new Handler();

    private long startTime;

    //录音文件
    private String fileName;

    /**
     * Reschedules only while recording, so a pause or stop ends the tick chain at the next tick.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            if (status == recoding) {
                updateMicStatus();
            }
        }
    };
    /**
     * Delay in milliseconds between listener ticks.
     */
    private int SPACE = 100;// 间隔取样时间
    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    private ExecutorService mExecutorService = Executors.newCachedThreadPool();

    private void initAudio() {
        //获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE,
                AUDIO_CHANNEL,
                AUDIO_ENCODING);
        //创建AudioRecord对象
        //声音从手机MIC输入,所以我们指定MediaRecorder.AudioSource.MIC
        //AUDIO_SAMPLE_RATE录音质量
        //声道
        //格式
        //bufferSizeInBytes 缓冲大小
        audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL,
                AUDIO_ENCODING, bufferSizeInBytes);
    }

    /**
     * 更新麦克状态
     */
    private void updateMicStatus() {
        // Once release or canel has nulled audioRecord, no further tick is posted.
        if (audioRecord != null) {
            // The db argument is always 0; time is milliseconds since startTime, so a start at
            // 1000 and a tick at 3500 report 2500.
            if (audioStatusUpdateListener != null)
                audioStatusUpdateListener.onUpdate(0, System.currentTimeMillis() - startTime);
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    /**
     * 设置录音状态监听
     */
    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    /**
     * 开始录音
     */
    public void startRecord(final String fileName) {
        // A second start while recording is ignored, but a start while paused goes on, reuses the
        // existing AudioRecord and submits a new writer task.
        if (status == recoding) {
            LogUtil.e("\u6b63\u5728\u5f55\u97f3~");
            return;
        }
        this.fileName = fileName;
        if (audioRecord == null) {
            initAudio();
        }
        status = recoding;
        Log.d("AudioRecorder", "===startRecord===" + audioRecord.getState());
        startTime = System.currentTimeMillis();
        // The first tick runs now; later ticks follow every SPACE ms.
        updateMicStatus();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                writeDataTOFile(fileName);
            }
        });
    }

    /**
     * 暂停
     */
    public void pauseRecord() {
        // Only changes status; the writer leaves its loop and stops the recorder, but it skips
        // release because the status is not recodEnd, so the recorder stays available for a later
        // start.
        status = recodPasue;
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onUpdate(0, System.currentTimeMillis() - startTime);
            audioStatusUpdateListener.onStop(fileName);
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        Log.d("AudioRecorder", "===stopRecord===");
        // When paused, the writer has already exited, so this path stops and releases directly;
        // when recording, only the status changes and the writer does the stop and release.
        if (status == recodEnd) {
            LogUtil.e("\u5f55\u97f3\u5c1a\u672a\u5f00\u59cb");
            return;
        } else if (status == recodPasue) {
            audioRecord.stop();
            status = recodEnd;
            release();
            return;
        }
        status = recodEnd;

    }

    /**
     * 释放资源
     */
    public void release() {
        Log.d("AudioRecorder", "===release===");
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onUpdate(0, System.currentTimeMillis() - startTime);
            audioStatusUpdateListener.onStop(fileName);
        }
        status = recodEnd;
    }

    /**
     * 取消录音 释放资源
     */
    public void canel() {
        // A null fileName tells the writer to call canel instead of release, so a cancelled
        // recording gets no onStop callback.
        fileName = null;
        if (status == recoding) {
            // The writer thread releases the recorder once it leaves its loop.
            status = recodEnd;
            return;
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        status = recodEnd;
    }


    /**
     * 写入文件
     */
    private void writeDataTOFile(final String currentFileName) {
        RandomAccessFile mRandomAccessFile = null;
        try {
            mRandomAccessFile = new RandomAccessFile(new File(currentFileName), "rw");
            // byte数组用来存读到的音频数据，大小为缓冲区大小的四分之一
            byte[] audiodata = new byte[bufferSizeInBytes / 4];
            audioRecord.startRecording();
            status = recoding;
            while (status == recoding) {
                int readSize = audioRecord.read(audiodata, 0, audiodata.length);
                if (readSize > 0) {
                    // "rw" mode does not truncate, so seeking to the end appends each chunk after
                    // whatever the file already holds.
                    mRandomAccessFile.seek(mRandomAccessFile.length());
                    mRandomAccessFile.write(audiodata, 0, readSize);
                }
            }
            audioRecord.stop();
            mRandomAccessFile.close();
            // Runs only after a stop or cancel; after a pause, the status is recodPasue and the
            // recorder is kept.
            if (status == recodEnd) {
                if (fileName == null) {
                    canel();
                } else {
                    release();
                }
            }
            LogUtil.e("\u4fdd\u5b58\u6210\u529f");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.e("\u5f02\u5e38\u5173\u95ed\u6587\u4ef6\u6d41");
            e.printStackTrace();
            // On a write or close failure, the file is closed quietly and the recorder released,
            // so the listener still gets onStop.
            if (mRandomAccessFile != null) {
                try {
                    mRandomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
            release();
        }

    }

    /**
     * Callbacks run on the thread that triggers them: the Handler's thread for ticks, and the
     * writer thread when release is reached from writeDataTOFile.
     */
    public interface OnAudioStatusUpdateListener {
        /**
         * 录音中...
         *
         * @param db   当前声音分贝
         * @param time 录音时长
         */
        void onUpdate(double db, long time);

        /**
         * 录音结束，返回录音文件
         *
         * @param filePath
         */
        void onStop(String filePath);

    }

}
