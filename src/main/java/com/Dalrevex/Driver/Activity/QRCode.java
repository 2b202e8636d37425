/*
 * Manages the driver's payment QR image, kept as qrcode.png in a per-licence folder under the
 * app's files directory. The user picks an image from the gallery, and a worker thread copies it
 * into place through a temporary file. A success toast and a view refresh are posted to the main
 * thread, and the file is then uploaded through HttpFactory. Deleting removes the local file and
 * asks the server to delete its copy without waiting for the answer. The view is drawn only from
 * the file on disk, and initQrCodePath must run before any save or refresh. Every UI update posted
 * from background work is skipped once the activity is finishing or destroyed.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class QRCode extends OrderActivity implements View.OnClickListener {

    /**
     * Request code sent with both picker intents and checked in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;
    /**
     * Static, so it is shared by all instances; only downloadAndSaveQrCode uses it, and its
     * synchronous call on a worker thread is bounded by the 15 s connect and 30 s read limits.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    DriverStateBean StateBean;
    public DriverAPP app;
    public ImageView iv_qr_code;
    public TextView tv_qr_hint;
    public Button btn_upload, btn_delete;
    public QRCode.MyHandler handler = new QRCode.MyHandler();

    /**
     * Target path, which is set before the file exists, so callers test exists() and length()
     * rather than null alone.
     */
    private File qrCodeFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        app = DriverAPP.getInstance();

        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        iv_qr_code.setOnClickListener(this);
        tv_qr_hint = (TextView) findViewById(R.id.tv_qr_hint);
        btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(this);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        StateBean = app.GetDriverState();
        initQrCodePath();
        refreshQrCodeView();
    }

    private void initQrCodePath() {
        // The folder is named by the driver's licenseid, giving each licence its own image; this
        // reads StateBean, which onCreate fetches just before calling here.
        File dir = new File(getFilesDir(), StateBean.licenseid);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        qrCodeFile = new File(dir, "qrcode.png");
    }

    private void refreshQrCodeView() {
        // An empty file is treated like a missing one: the hint shows, delete is disabled and the
        // placeholder is drawn.
        if (qrCodeFile != null && qrCodeFile.exists() && qrCodeFile.length() > 0) {
            setQRCode();
        } else {
            tv_qr_hint.setVisibility(View.VISIBLE);
            btn_delete.setEnabled(false);
            // Clearing first cancels any pending Glide load that could otherwise replace the
            // placeholder afterwards.
            Glide.with(this).clear(iv_qr_code);
            iv_qr_code.setImageResource(R.drawable.bg_qr_code_placeholder);
        }
    }

    private void setQRCode(){
        tv_qr_hint.setVisibility(View.GONE);
        btn_delete.setEnabled(true);
        Glide.with(this)
                .load(qrCodeFile)
                .signature(new com.bumptech.glide.signature.ObjectKey(qrCodeFile.lastModified()))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.bg_qr_code_placeholder)
                .error(R.drawable.bg_qr_code_placeholder)
                .into(iv_qr_code);
    }

    /**
     * 在子线程中下载并保存收款码
     */
    private void downloadAndSaveQrCode(String url) {
        new Thread(() -> {
            try {
                Request request = new Request.Builder().url(url).build();
                Response response = HTTP_CLIENT.newCall(request).execute();
                // A non-2xx status or a missing body throws into the catch below, which only
                // prints the trace and leaves the view unchanged.
                if (!response.isSuccessful()) {
                    throw new RuntimeException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new RuntimeException("empty body");
                }
                try (InputStream in = body.byteStream()) {
                    saveStreamToLocal(in);
                }
                // Reached only after saveStreamToLocal has returned, which happens only once the
                // file is fully written and moved into place.
                runOnUiThread(this::refreshAfterDownload);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 下载保存成功后在主线程刷新 UI
     */
    private void refreshAfterDownload() {
        // The worker thread can finish after the activity is gone, and in that case Glide and the
        // views are not touched.
        if (isFinishing() || isDestroyed()) return;
        if (qrCodeFile != null && qrCodeFile.exists() && qrCodeFile.length() > 0) {
            setQRCode();
        }
    }

    private void pickImage() {
        // On API 33 and above, the system photo picker is tried first; if no activity handles it,
        // the exception is swallowed and the code falls through to the older ACTION_PICK gallery
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent pickerIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            pickerIntent.setType("image/*");
            try {
                startActivityForResult(pickerIntent, REQUEST_PICK_IMAGE);
                return;
            } catch (Exception e) {
            }
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            // Reached only when neither intent can be started.
            Toast.makeText(this, "没有可用的图库", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results and other request codes are ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                saveImageToLocal(selectedImageUri);
            }
        }
    }

    private void saveImageToLocal(Uri uri) {
        // Reading a content URI and writing the file run on a new thread; every UI change is
        // posted back with runOnUiThread.
        new Thread(() -> {
            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (inputStream == null) {
                    throw new RuntimeException("无法读取所选图片");
                }
                try {
                    saveStreamToLocal(inputStream);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }

                // 在主线程更新UI和Toast
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // This toast reports only the local save; it is queued before the server
                    // upload begins.
                    Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
                    refreshQrCodeView();
                });
                // Started from the worker thread after the local save succeeds; a failed upload
                // produces a second toast, while a completed one shows nothing.
                uploadQrCodeToServer(qrCodeFile);
            } catch (Exception e) {
                e.printStackTrace();
                // If the exception carries no message, the toast text ends in "null".
                final String errorMsg = e.getMessage();
                // 在主线程显示Toast
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    Toast.makeText(this, "上传失败：" + errorMsg, Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    private void uploadQrCodeToServer(File qrCodeFile) {
        HttpFactory.uploadQRCode("image/png", qrCodeFile , "file", "qrcode.png", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String errorMsg = e.getMessage();
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    Toast.makeText(QRCode.this, "上传失败：" + errorMsg, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                } else {

                }
                // Closing releases the connection whatever the status; the status itself is not
                // acted on.
                response.close();
            }
        });
    }

    private void saveStreamToLocal(InputStream inputStream) throws Exception {
        // Recomputes the path if it was never set.
        if (qrCodeFile == null) {
            initQrCodePath();
        }
        File parentDir = qrCodeFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        // 先写入临时文件，再 rename
        File tmpFile = new File(qrCodeFile.getParentFile(), "qrcode_tmp.png");
        // Counts bytes so an empty source can be rejected; for example, a 20,000-byte image takes
        // at least three reads of up to 8192 bytes (8192, 8192, 3616), giving bytesWritten =
        // 20000.
        long bytesWritten = 0;
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
                bytesWritten += length;
            }
            outputStream.flush();
        } finally {
            if (outputStream != null) {
                try {
                    // A close failure is ignored; the byte count alone decides whether the write
                    // counts.
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }
        // An empty source leaves the existing qrcode.png untouched and surfaces as the error toast
        // in saveImageToLocal.
        if (bytesWritten <= 0) {
            tmpFile.delete();
            throw new RuntimeException("图片内容为空");
        }
        // 替换目标文件
        if (qrCodeFile.exists()) {
            // The old image is removed before the rename, so between this delete and the rename or
            // copy, no QR file exists.
            qrCodeFile.delete();
        }
        if (!tmpFile.renameTo(qrCodeFile)) {
            // rename 失败则 copy 兜底
            copyFile(tmpFile, qrCodeFile);
            // If copyFile throws, this delete is skipped and the temp file remains until the next
            // save truncates it.
            tmpFile.delete();
        }
    }

    private void copyFile(File src, File dst) throws Exception {
        try (InputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
    }

    private void showDeleteConfirmDialog() {
        // Only existence is checked here, unlike refreshQrCodeView, which also requires a non-zero
        // length.
        if (qrCodeFile == null || !qrCodeFile.exists()) {
            Toast.makeText(this, "当前没有可删除的二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定要删除已上传的收款二维码吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> deleteQrCode())
                .show();
    }

    private void deleteQrCode() {
        try {
            if (qrCodeFile != null && qrCodeFile.exists()) {
                // The first toast reports only the local delete. The server request runs without
                // being awaited; if it fails, a second toast says so.
                boolean deleted = qrCodeFile.delete();
                //通知服务器删除
                HttpFactory.deleteQRCode(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            Toast.makeText(QRCode.this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                    }
                });
                Toast.makeText(this, deleted ? "删除成功" : "删除失败，请重试", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
        }
        // Runs on every path, including failures, so the view matches what is on disk after the
        // attempt.
        refreshQrCodeView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) return;
        int id = v.getId();
        // Tapping the image and tapping the upload button both open the picker, so choosing a new
        // image replaces the current one.
        if (id == R.id.btn_upload || id == R.id.iv_qr_code) {
            pickImage();
        } else if (id == R.id.btn_delete) {
            showDeleteConfirmDialog();
        }
    }
}
