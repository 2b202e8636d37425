/*
 * Records 16 kHz mono 16-bit microphone audio into memory and reports the result through a
 * listener, with helpers that wrap raw PCM in a WAV header and Base64-encode it. startRecording
 * sets the flags, opens the recorder and starts a reader thread that copies blocks into a byte
 * stream, then schedules a 10-second timeout on the main looper. stopRecording, from the caller,
 * from cancelRecording or from that timeout, clears the running flag, releases the hardware, takes
 * the collected bytes and picks exactly one of success, cancel or failure. Every listener call is
 * posted to the main thread.
 */
package com.Dalrevex.Driver.Utils.Audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioRecorderMemory {
    
    // 配置参数
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int MAX_RECORD_TIME = 10;
    private static final int SAMPLE_RATE = 16000;
    // --- 状态 ---
    private AudioRecord audioRecord;
    private volatile ByteArrayOutputStream baos;
    /**
     * Shared between the caller thread and the reader thread; clearing it is what ends the reader
     * loop.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    /**
     * Read by stopRecording to choose the cancel notice over success or failure; reset on each
     * start.
     */
    private AtomicBoolean isCancelled = new AtomicBoolean(false);



    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int bufferSize;

    public interface OnRecordListener {
        void onRecording(long duration);
        void onRecordSuccess(byte[] audioData);
        void onRecordFailed(String msg);
        void onTimeReached();
        void onRecordCancel();
    }
    private OnRecordListener listener;

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }
    private final AtomicInteger recordVersion = new AtomicInteger(0);
    /**
     * Posted by startRecording and removed by every stop, so it fires only if a recording is still
     * running when the time limit is reached. It reports the limit first and then stops with
     * success.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            int expectedVersion = recordVersion.get();
            if (isRecording.get() && expectedVersion == recordVersion.get()) {
                if (listener != null) listener.onTimeReached();
                stopRecording(true);
            }
        }
    };
    
    public void startRecording() {
        // A second start while running is ignored, which keeps one reader thread per session.
        if (isRecording.get()) return;
        mainHandler.removeCallbacks(timeoutRunnable);
        isRecording.set(true);
        isCancelled.set(false);
        // Bumped once per session, before the recorder is built.
        recordVersion.incrementAndGet();
        baos = new ByteArrayOutputStream();
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        // Raises the buffer to at least 32000 bytes, which is one second of audio at 16000 samples
        // per second and 2 bytes per sample.
        if (bufferSize < SAMPLE_RATE * 2) {
            bufferSize = SAMPLE_RATE * 2;
        }

        // 创建 AudioRecord
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);

        // On failure the running flag is reset so a later start can try again, and no thread or
        // timeout is started.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            isRecording.set(false);
            notifyFailed("录音设备初始化失败");
            return;
        }

        // 开始录制
        audioRecord.startRecording();

        // 启动录制线程
        new Thread(new RecordRunnable()).start();

        // 启动超时自动停止 (Handler 方式)
        mainHandler.postDelayed(timeoutRunnable, MAX_RECORD_TIME * 1000L);
    }

    public void stopRecording(boolean isSuccess) {
        // Makes repeat stops no-ops, so a stop after the timeout or after a cancel sends no second
        // notice.
        if (!isRecording.get()) return;

        mainHandler.removeCallbacks(timeoutRunnable);
        // Cleared before the hardware stops, so the reader loop exits; a read already under way
        // gets an error from the released recorder, which also ends the loop.
        isRecording.set(false);

        if (audioRecord != null) {
            try {
                // 1. 停止硬件
                audioRecord.stop();
                // 2. 释放资源
                audioRecord.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioRecord = null;
        }

        // 3. 获取数据
        byte[] finalPcmData = null;
        if (baos != null) {
            finalPcmData = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException e) { e.printStackTrace(); }
        }
        baos = null; // 解绑

        // 4. 回调
        if (finalPcmData != null && finalPcmData.length > 1024 && isSuccess && !isCancelled.get()) {
            byte[] processedData = trimHeader(finalPcmData);
            notifySuccess(processedData);
        } else if (isCancelled.get()) {
            notifyCancel();
        } else {
            notifyFailed("录音太短或异常");
        }
    }

    public void cancelRecording() {
        // Set before stopping so stopRecording takes the cancel branch. If nothing is recording,
        // the flag stays set until the next start clears it.
        isCancelled.set(true);
        stopRecording(false);
    }

    // 丢弃开头 100ms 的数据
    private byte[] trimHeader(byte[] source) {
        // 16000 × 2 × 100 / 1000 = 3200 bytes, the first 100 ms of 16-bit mono audio.
        int trimLen = SAMPLE_RATE * 2 * 100 / 1000;
        if (source.length > trimLen) {
            byte[] newData = new byte[source.length - trimLen];
            System.arraycopy(source, trimLen, newData, 0, newData.length);
            return newData;
        }
        return source;
    }
    public String getBase64Audio(byte[] rawPcmData) {
        // Returns null for null or empty input instead of an encoded header with no audio.
        if (rawPcmData == null || rawPcmData.length == 0) {
            return null;
        }
        // 1. 将裸 PCM 转换为 带头信息的 WAV 数据
        byte[] wavData = pcmToWav(rawPcmData, SAMPLE_RATE, 1, 16);
        // 2. 转 Base64
        return Base64.encodeToString(wavData, Base64.NO_WRAP);
    }
    private byte[] pcmToWav(byte[] pcmBuffer, int sampleRate, int numChannels, int bitsPerSample) {
        byte[] header = generateWavHeader(pcmBuffer.length, sampleRate, numChannels, bitsPerSample);
        byte[] wavBuffer = new byte[header.length + pcmBuffer.length];
        System.arraycopy(header, 0, wavBuffer, 0, header.length);
        System.arraycopy(pcmBuffer, 0, wavBuffer, header.length, pcmBuffer.length);
        return wavBuffer;
    }
    private byte[] generateWavHeader(int pcmDataLength, int sampleRate, int numChannels, int bitsPerSample) {
        // For 16000 Hz, one channel and 16 bits this gives byteRate 32000 and blockAlign 2.
        int byteRate = sampleRate * numChannels * bitsPerSample / 8;
        int blockAlign = numChannels * bitsPerSample / 8;
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        // For 32000 PCM bytes it is 32036.
        int totalDataLen = pcmDataLength + 36;
        ByteBuffer buffer = ByteBuffer.allocate(44);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII));
        buffer.putInt(totalDataLen);
        buffer.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        buffer.put("fmt ".getBytes(StandardCharsets.US_ASCII));
        // fmt chunk length 16 and format code 1, which marks uncompressed PCM in the WAV layout.
        buffer.putInt(16);
        buffer.putShort((short) 1);
        buffer.putShort((short) numChannels);
        buffer.putInt(sampleRate);
        buffer.putInt(byteRate);
        buffer.putShort((short) blockAlign);
        buffer.putShort((short) bitsPerSample);
        buffer.put("data".getBytes(StandardCharsets.US_ASCII));
        buffer.putInt(pcmDataLength);

        return buffer.array();
    }


    // --- 内部 Runnable (録音逻辑) ---
    private class RecordRunnable implements Runnable {
        // Taken when the runnable is created, so stopRecording nulling the field cannot reach the
        // loop.
        private final AudioRecord localRecord = audioRecord;

        @Override
        public void run() {
            final int readLen = bufferSize;
            byte[] data = new byte[readLen];
            long startTime = System.currentTimeMillis();
            // The reader writes to the stream it saw at start, so nulling the field in
            // stopRecording does not reach the loop.
            final ByteArrayOutputStream localBaos = baos;

            while (isRecording.get()) {
                // A blocking read of up to one buffer; non-error results of zero or less are
                // skipped and the loop goes on.
                int read = localRecord.read(data, 0, readLen);
                if (read > 0) {
                    if (localBaos != null) localBaos.write(data, 0, read);


                } else if (read == AudioRecord.ERROR_INVALID_OPERATION || read == AudioRecord.ERROR_BAD_VALUE) {
                    break;
                }
                long duration = System.currentTimeMillis() - startTime;
                // Posts progress only when elapsed time falls in the first 50 ms of each 200 ms
                // window. For example, 1020 ms gives 20 and posts, while 1100 ms gives 100 and
                // does not.
                if (listener != null && (duration % 200) < 50) {
                    mainHandler.post(() ->{
                        if(listener != null) listener.onRecording(duration);
                    });
                }

            }
        }
    }

    // --- 回调辅助 ---
    private void notifySuccess(byte[] data) {
        // The listener is read again when the post runs, so clearing it drops notices still in the
        // queue.
        mainHandler.post(() -> { if(listener!=null) listener.onRecordSuccess(data); });
    }
    private void notifyFailed(String msg) {
        mainHandler.post(() -> { if(listener!=null) listener.onRecordFailed(msg); });
    }

    private void notifyCancel() {
        mainHandler.post(() -> { if(listener!=null) listener.onRecordCancel(); });
    }

    public void destroy() {
        // Cancel posts a cancel notice, but the next line clears all pending posts for this
        // handler, so that notice is dropped along with any pending timeout.
        cancelRecording();
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        audioRecord = null;
        baos = null;
    }
}
