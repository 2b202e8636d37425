/*
 * Records speech while the button is held, Base64-encodes the finished clip and writes it to the
 * log, and can also play 16 kHz mono 16-bit PCM back on a worker thread. A touch listener drives
 * AudioRecorderMemory: press starts recording if the microphone permission is granted and
 * otherwise asks for it, release stops it, and a cancelled gesture discards it. The recorder's
 * callbacks update the status text and button label, and onRecordSuccess hands the bytes to
 * uploadAudio. The AudioTrack field is shared by the playback thread and onDestroy, and
 * releaseAudioTrack is the one place it is torn down.
 */
package com.Dalrevex.Driver.Activity;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Audio.AudioRecorderMemory;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * @Description: AIDemo
 */

public class AIDemo extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate, and the touch listener and every callback of the listener set there
     * depend on it.
     */
    private AudioRecorderMemory audioRecorder;
    private TextView tvStatus;
    public DriverAPP app;
    public MyHandler handler = new MyHandler();
    private Button btnRecord;
    /**
     * Holds the track currently playing, if any; it is replaced on each playback and set to null
     * once released.
     */
    private AudioTrack audioTrack; // 播放器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aidemo);
        /**保持屏幕长亮*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app = DriverAPP.getInstance();
        btnRecord = findViewById(R.id.btn_record);
        tvStatus = findViewById(R.id.tv_record_status);
        audioRecorder = new AudioRecorderMemory();
        // The callbacks touch views directly, so they rely on the recorder delivering them on the
        // UI thread.
        audioRecorder.setOnRecordListener(new AudioRecorderMemory.OnRecordListener() {
            @Override
            public void onRecording(long duration) {
                tvStatus.setText("录音中 " + duration / 1000 + "s");
            }

            @Override
            public void onRecordSuccess(byte[] audioData) {
                tvStatus.setText("录音完成，数据大小: " + audioData.length / 1024 + "KB");
                btnRecord.setText("按住录音");
                uploadAudio(audioData);                // ✅ 上传录制的内容
            }

            @Override
            public void onRecordFailed(String errorMsg) {
                ShowToast("录音失败: " + errorMsg);
                btnRecord.setText("按住录音");
                btnRecord.setEnabled(true);
            }

            @Override
            public void onRecordCancel() {
                ShowToast("已取消录音");
                btnRecord.setText("按住录音");
                btnRecord.setEnabled(true);
            }

            @Override
            public void onTimeReached() {
                ShowToast("已达到10秒上限");
                // Stops with true just as releasing the button does, so reaching the time limit is
                // handled like a normal finish.
                audioRecorder.stopRecording(true); // 停止并生成结果
            }


        });

        // 按下开始，松开结束
        btnRecord.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The permission is checked on every press, so a grant made through the dialog
                    // only takes effect on the next press.
                    if (XXPermissions.isGranted(this, "android.permission.RECORD_AUDIO")) {
                        audioRecorder.startRecording();
                        btnRecord.setText("松开发送");
                        return true;
                    } else {
                        // Still returns true below, so the release that follows is consumed even
                        // though no recording was started.
                        checkPermission();
                    }
                    return true;
                // Returning true for these actions consumes the gesture, so the empty click
                // listener below is not what handles the button.
                case MotionEvent.ACTION_UP:
                    audioRecorder.stopRecording(true);

                    return true;
                // The system sends ACTION_CANCEL when the gesture is taken away, for example by a
                // parent view, and the clip is then discarded instead of finished.
                case MotionEvent.ACTION_CANCEL:
                    audioRecorder.cancelRecording();
                    return true;

            }
            return false;
        });
        btnRecord.setOnClickListener(v -> {
            // 点击事件留空（长按模式不需要点击处理）
        });
    }



    /**
     * Does nothing if the permission is already held; otherwise it explains the request in a
     * two-button dialog before the system prompt is shown.
     */
    public void checkPermission() {
        if (!XXPermissions.isGranted(this, "android.permission.RECORD_AUDIO")) {
            Show2BtnDialog("录音权限将录制音频，是否开启录音权限？", "取消", "确定", new OnButtonClickListener() {
                @Override
                public void onOKClick() {
                    XXPermissions.with(AIDemo.this)

                            .permission("android.permission.RECORD_AUDIO")
                            .request(new OnPermissionCallback() {
                                // Nothing is started on grant; the user has to press the button
                                // again.
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    ShowToast("录音权限未开启。");
                                }
                            });
                }

                @Override
                public void onCancelClick() {
                    ShowToast("录音权限未开启。");
                }
            });
        }
    }


    // 播放录制的 PCM 数据
    private void playPcmData(byte[] pcmData) {
        // Null or empty input returns before any thread is started.
        if (pcmData == null || pcmData.length == 0) return;

        // Playback runs off the UI thread because write in stream mode blocks until the track
        // accepts the data; toasts are posted back with runOnUiThread.
        new Thread(() -> {
            // 1. 初始化 AudioTrack（16000Hz, 单声道, 16bit）
            releaseAudioTrack(); // 先清理旧实例

            // At least 3200 bytes: at 16000 samples per second and 2 bytes per sample that is 100
            // ms. The next step caps it at the clip length, so a 2000-byte clip gets a 2000-byte
            // buffer.
            int bufferSize = Math.max(
                    AudioTrack.getMinBufferSize(
                            16000,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT
                    ),
                    3200 // 最小 100ms 缓冲区
            );

            // 缓冲区不能超过数据总长度
            bufferSize = Math.min(bufferSize, pcmData.length);

            try {
                audioTrack = new AudioTrack(
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build(),
                        new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(16000)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                .build(),
                        bufferSize,
                        AudioTrack.MODE_STREAM, // 流模式
                        0
                );

                // A track that fails to initialize is abandoned here and is only released by the
                // next playback or by onDestroy.
                if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                    runOnUiThread(() -> ShowToast("播放器初始化失败"));
                    return;
                }

                // 2. 开始播放
                audioTrack.play();

                // 3. 写入 PCM 数据（循环写入，确保播完）
                int offset = 0;
                int chunkSize = 4096; // 每次写入 4KB
                // write may accept fewer bytes than asked, so offset grows by what was actually
                // written. A 10000-byte clip written in full takes 4096, 4096 and then 1808 bytes.
                while (offset < pcmData.length) {
                    int writeLen = Math.min(chunkSize, pcmData.length - offset);
                    int written = audioTrack.write(pcmData, offset, writeLen);
                    // A negative result is an error code, so the loop stops instead of retrying
                    // forever.
                    if (written < 0) break; // 写入出错
                    offset += written;
                }

                Log.d("AIDemo", "子线程播放完成");

            } catch (Exception e) {
                Log.e("AIDemo", "播放异常", e);
                runOnUiThread(() -> ShowToast("播放失败: " + e.getMessage()));
            }
        }).start();
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    }
    // 释放 AudioTrack
    private void releaseAudioTrack() {
        // Stop comes before release; an exception from either is only printed, and the field is
        // cleared in every case so a later call does nothing.
        if (audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrack = null;
        }
    }


    /**
     * The data is only Base64-encoded and logged here; a null encoding result gives a toast
     * instead.
     */
    private void uploadAudio(byte[] audioData) {
        // 将录音数据编码为 Base64
        String base64Str = audioRecorder.getBase64Audio(audioData);
        // 空值判断
        if (base64Str == null) {
            ShowToast( "数据为空");
            return;
        }

       Log.e("method",base64Str);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a track that may still be owned by a playback thread.
        releaseAudioTrack(); // ✅ 页面退出时释放播放资源
    }

    @Override
    public void Finish(View v) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Repeated taps within ClickUtils' interval are dropped before the view id is checked.
        if (ClickUtils.isDoubleClick() ) { // 防快速点击
            return;
        }
        switch (view.getId()) {



        }
    }
}
