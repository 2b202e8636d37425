/*
 * Runs a camera capture screen that photographs one or two sides of a document or a vehicle, lets
 * the user crop the shot, uploads it to object storage and sends the stored URL to a remote OCR
 * request. The integer extra "mode" (OCRMode) picks the file names, titles, upload keys and result
 * checks, and modes 0 and 3 move on to modes 1 and 4 inside the same activity to capture the
 * second side. Camera, storage and HTTP callbacks run on worker threads and hand their outcomes to
 * MyHandler as numbered messages, which updates views on the main thread. The chain is: capture,
 * then message 0 (preview and crop), then crop completion, then upload, then message 1 (OCR), then
 * message 2 (check and parse), then message 4. Message 4 copies the temp photos, records object
 * keys in LocalSetting, returns the parsed result with result code 10001 and finishes.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.OCRResultBean;
import com.Dalrevex.Driver.Bean.STSBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Camera.FocusImageView;
import com.Dalrevex.Driver.Utils.LoadingProgress.LoadingProgressBar;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.MediaPlayer.MediaPlayerUtil;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import pl.droidsonroids.gif.GifImageView;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class OCRTakePhoto extends AppCompatActivity implements View.OnClickListener, CropImageView.OnCropImageCompleteListener {

    /**
     * Parsed OCR result that is returned to the caller; two-sided modes fill it across two passes,
     * so the second pass merges into the object kept by the first.
     */
    public OCRResultBean ResultInfo;
    public DriverAPP APP;
    public LocalSetting RegStore;
    public Gson gson = new Gson();
    public MediaPlayer shootMP;
    public MyHandler handler = new MyHandler();

    public TextView tack_photo;
    public RelativeLayout tackphoto_bg;
    public PreviewView viewFinder;
    public FocusImageView focus_view;
    public ImageView cover;
    public ImageView tackpic;
    Point outSize;
    public RelativeLayout takephoto_result;
    public CropImageView img;
    public ImageView tack_ok, tack_back;
    public ImageView id_front, id_back;
    public TextView photo_title, photo_tv1, photo_tv2, photo_tv3, cover_title;
    public ImageView photo_demo;
    public GifImageView car_gif;
    public RelativeLayout take_photo_left_bg, take_photo_right_bg;

    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    CameraControl mCameraControl;
    private Preview preview;
    public ImageCapture imageCapture;
    public ImageAnalysis myAnalyzer;
    private ExecutorService cameraExecutor;

    public OSS oss;
    /**
     * Local file that the current capture is written to; message 0, tack_ok, generateImage and
     * message 4 each reassign or read it, so its value depends on which step ran last.
     */
    public File photoFile = null;
    /**
     * Public URL prefix of the storage bucket; object keys are appended to it to build the address
     * passed to the OCR request.
     */
    public String OSSPath = "https://ocr-bucket.storage.example/";
    /**
     * Full URL of the most recently uploaded photo; it is set just before each UpLoadPic call and
     * read later by message 1 when the OCR request is sent.
     */
    public String OCRFilePath = "https://ocr-bucket.storage.example/";
    /**
     * RandomStr is read from the registration store and prefixes every temp file name and object
     * key, so all photos of one registration share it.
     */
    public String PhoneNumber, ADCode, RandomStr, vehicleno;
    /**
     * Selects the capture target; the shown values are 0 to 8, mode 0 becomes 1 and mode 3 becomes
     * 4 after a good first side, and UpLoadPic skips OCR for modes 6 and above.
     */
    public int OCRMode;

    /**
     * Frame analyzer bound with the preview; it copies the first plane of each frame into a byte
     * array and closes the frame.
     */
    class LuminosityAnalyzer implements ImageAnalysis.Analyzer {
        @Override
        public void analyze(ImageProxy image) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);

            // CameraX holds back further analysis frames until each ImageProxy is closed, so this
            // close keeps the analyzer stream moving.
            image.close();
        }
    }

    /**
     * Builds and binds preview, analysis and capture use cases to the back camera once the
     * provider future completes; the listener runs on the main executor, so the views can be
     * touched from inside it. The camera field stays null until binding succeeds, and both the
     * touch-focus handler and the shutter check for that.
     */
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    preview = new Preview.Builder().build();

                    myAnalyzer = new ImageAnalysis.Builder().build();
                    myAnalyzer.setAnalyzer(cameraExecutor, new LuminosityAnalyzer());

                    // Low-latency capture at 16:9 with a 1920x1080 cap; the fixed crop rectangle
                    // in message 0 is laid out against this size.
                    imageCapture = new ImageCapture.Builder()
                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                            .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                            .setMaxResolution(new Size(1920,1080))
                            .build();

                    CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
                    cameraProvider = cameraProviderFuture.get();
                    // Unbinding first lets startCamera run more than once (tack_photo can be
                    // tapped again) without binding the same use cases twice.
                    cameraProvider.unbindAll();
                    camera = cameraProvider.bindToLifecycle(OCRTakePhoto.this, cameraSelector, preview, imageCapture, myAnalyzer);
                    // The surface provider is attached after binding; if binding throws, no
                    // preview surface is supplied and only the log entry remains.
                    preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
                } catch (ExecutionException e) {
                    Log.e("TAG", "run: binding lifecycle failed");
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Reads the intent extras, wires up the views, sets mode-specific titles and sample images,
     * and starts fetching temporary storage credentials. The camera starts here only in mode 8;
     * every other mode waits for a tap on tack_photo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takephoto2);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        Intent IntentData = getIntent();
        APP = DriverAPP.getInstance();
        // Shutter sound played on each capture; it can be null if the file cannot be opened, which
        // is why later uses check it first.
        shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));

        PhoneNumber = IntentData.getStringExtra("phone");
        ADCode = IntentData.getStringExtra("code");
        // Absent "mode" defaults to 0, the first side of the two-step flow that continues as mode
        // 1.
        OCRMode = getIntent().getIntExtra("mode", 0);
        vehicleno = getIntent().getStringExtra("vehicle");

        tack_photo = (TextView) findViewById(R.id.tack_photo);
        tack_photo.setOnClickListener(this);
        tackphoto_bg = (RelativeLayout) findViewById(R.id.tackphoto_bg);

        viewFinder = (PreviewView) findViewById(R.id.viewFinder);
        focus_view = findViewById(R.id.focus_view);
        cover = (ImageView) findViewById(R.id.cover);

        // Creates the temp directory that every capture and Luban output is written into; the ocr
        // directory is made later, only once credentials arrive.
        String path = getFilesDir() + "/temp";
        File file = new File(path);
        file.mkdirs();

        // Tap-to-focus: on touch-down after the camera is bound, it requests autofocus at the
        // tapped point, draws the focus indicator there, and reports success or failure to that
        // indicator when the camera answers.
        viewFinder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN && camera != null){
                    //实现将系统触摸转换为 MeteringPoint
                    MeteringPointFactory factory = viewFinder.getMeteringPointFactory();
                    // Raw screen coordinates are used for both the metering point and the
                    // indicator, so the two stay in the same coordinate space.
                    MeteringPoint point = factory.createPoint((int) event.getRawX(), (int) event.getRawY());
                    int flag = FocusMeteringAction.FLAG_AF;
                    // Autofocus only, cancelled automatically after 3 seconds so the camera goes
                    // back to continuous focus.
                    FocusMeteringAction action = new FocusMeteringAction.Builder(point, flag)
                            .setAutoCancelDuration(3, TimeUnit.SECONDS)
                            .build();

                    //顯示自定義對焦view
                    focus_view.startFocus(new Point((int) event.getRawX(), (int) event.getRawY()));
                    //调用focusView的onFocusSuccess和onFocusFailed
                    final ListenableFuture<FocusMeteringResult> future = camera.getCameraControl().startFocusAndMetering(action);
                    // The focus result listener runs on cameraExecutor, not the main thread; any
                    // exception from the future is swallowed, so the indicator then gets neither
                    // callback.
                    future.addListener(() -> {
                        try {
                            FocusMeteringResult result = future.get();
                            if(result.isFocusSuccessful()){
                                focus_view.onFocusSuccess();
                            }else{
                                focus_view.onFocusFailed();
                            }
                        } catch (Exception e) {

                        }
                    }, cameraExecutor);
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        tackpic = (ImageView) findViewById(R.id.tackpic);
        tackpic.setOnClickListener(this);

        outSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(outSize);

        takephoto_result = (RelativeLayout) findViewById(R.id.takephoto_result);
        img = (CropImageView) findViewById(R.id.img);

        tack_ok = (ImageView) findViewById(R.id.tack_ok);
        tack_ok.setOnClickListener(this);

        tack_back= (ImageView) findViewById(R.id.tack_back);
        tack_back.setOnClickListener(this);

        id_front = (ImageView) findViewById(R.id.id_front);
        id_back = (ImageView) findViewById(R.id.id_back);

        photo_title = (TextView) findViewById(R.id.photo_title);
        photo_tv1 = (TextView) findViewById(R.id.photo_tv1);
        photo_tv2 = (TextView) findViewById(R.id.photo_tv2);
        photo_tv3 = (TextView) findViewById(R.id.photo_tv3);
        cover_title = (TextView) findViewById(R.id.cover_title);
        photo_demo = (ImageView) findViewById(R.id.photo_demo);

        car_gif = (GifImageView) findViewById(R.id.car_gif);

        // Single background thread shared by the analyzer, focus callbacks and image capture; it
        // is shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor();

        // Registration store scoped to the phone number; it supplies RandomStr here and receives
        // the uploaded object keys in message 4.
        RegStore = new LocalSetting(this, PhoneNumber + "RegInfo");
        RandomStr = RegStore.GetString("RandomStr");

        // Modes 2, 3, 5, 6, 7 and 8 replace the layout's default title and sample; modes 0, 1 and
        // 4 keep the layout defaults. Mode 5 swaps the sample image for a GIF and changes the side
        // panels.
        if (OCRMode == 2)
        {
            photo_title.setText("驾驶证正本页");
            cover_title.setText("驾驶证正本页");
            photo_demo.setImageResource(R.mipmap.jsz_pic);
        } else if (OCRMode == 3)
        {
            photo_title.setText("行车证正本页");
            cover_title.setText("行车证正本页");
            photo_demo.setImageResource(R.mipmap.xcz_pic);
        } else if (OCRMode == 5)
        {
            photo_title.setText("车辆外观");
            cover_title.setText("车辆外观");
            photo_tv1.setText(" • 车门打开");
            photo_tv2.setText(" • 车标、车牌清晰可见");
            photo_tv3.setText(" • 调整角度，保证车身完整");
            photo_demo.setVisibility(View.INVISIBLE);
            car_gif.setVisibility(View.VISIBLE);
            take_photo_left_bg = findViewById(R.id.take_photo_left_bg);
            take_photo_left_bg.setVisibility(View.INVISIBLE);
            take_photo_right_bg = findViewById(R.id.take_photo_right_bg);
            take_photo_right_bg.setBackgroundColor(getColor(R.color.transparent));
        }
        else if (OCRMode == 6)
        {
            photo_title.setText("从业资格证");
            cover_title.setText("从业资格证");
            photo_demo.setImageResource(R.mipmap.zgz_demo);
        }
        else if (OCRMode==7){
            photo_title.setText("道路运输证");
            cover_title.setText("道路运输证");
            photo_demo.setImageResource(R.mipmap.ysz_demo);
        }
        else if (OCRMode == 8)
        {
            // Mode 8 has blank titles and skips the intro step, starting the camera and showing
            // the capture layer at once.
            photo_title.setText("");
            cover_title.setText("");
            startCamera();
            tackphoto_bg.setVisibility(View.VISIBLE);
        }

        // Asynchronously fetches temporary credentials and builds the storage client; until this
        // succeeds oss stays null, and UpLoadPic turns any upload into error message 3. Network
        // failures and non-2xx replies are ignored here.
        HttpFactory.GetOSSSTS(new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {

            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                if (response.isSuccessful()) {
                    String STS = response.body().string();
                    STSBean STSBean = gson.fromJson(STS, STSBean.class);

                    OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(STSBean.id, STSBean.secret, STSBean.token);
                    // The endpoint can be overridden through a system property; otherwise the
                    // built-in default is used.
                    oss = new OSSClient(getApplicationContext(), System.getProperty("driver.oss.endpoint", "https://oss-cn-qingdao.aliyuncs.com"), credentialProvider);

                    // The ocr directory holds the portrait decoded in mode 0; it exists only after
                    // credentials were received.
                    String pathTemp = getFilesDir() + "/ocr";
                    File fileTemp = new File(pathTemp);
                    fileTemp.mkdirs();
                } else {
                    response.close();
                }
            }
        });

        MediaPlayerUtil.PlayAudio(this, R.raw.sound_starttake);
    }

    /**
     * Messages removed here are ones still queued from camera, upload or OCR callbacks, so they
     * cannot touch views or call finish after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        handler.removeCallbacksAndMessages(null);
        APP.TTSStop();
        if (shootMP != null) {
            shootMP.release();
        }
        cameraExecutor.shutdown();
    }

    /**
     * Dispatches the four buttons: open the camera layer, shoot, confirm the shot, or go back to
     * shooting.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tack_photo:
                // Mode 0 also shows the front-side guide overlay; mode 1 later switches to the
                // back-side guide.
                startCamera();
                tackphoto_bg.setVisibility(View.VISIBLE);
                if (OCRMode == 0) {
                    id_front.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tackpic:
                // Until startCamera has bound the use cases, imageCapture is null and the shutter
                // does nothing.
                if (imageCapture == null) break;
                if (shootMP != null) {
                    shootMP.start();
                }

                // Each mode writes to a fixed name under temp, prefixed with RandomStr; message 4
                // and onCropImageComplete rebuild the same names, so these suffixes must stay in
                // step with them.
                if (OCRMode == 0) {
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "SFZ1.png");
                } else if (OCRMode == 1) {
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "SFZ2.png");
                } else if (OCRMode == 2) {
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "JSZ.png");
                } else if (OCRMode == 3) {
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "XCZ1.png");
                } else if (OCRMode == 4) {
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "XCZ2.png");
                } else if (OCRMode == 5) {
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "CAR.png");
                }
                else if (OCRMode == 6) {
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "ZGZ.png");
                }
                else if (OCRMode == 7) {
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "YSZ.png");
                } else if (OCRMode == 8) {
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + ".png");
                }

                // Any earlier capture with the same name is removed before the new one is saved.
                if ((photoFile != null) && photoFile.exists()) {
                    photoFile.delete();
                }

                ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();

                // The saved callback runs on cameraExecutor, so it only posts message 0 and leaves
                // all view work to the handler; capture errors are ignored and the screen stays on
                // the shutter.
                imageCapture.takePicture(outputFileOptions, cameraExecutor, new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved( ImageCapture.OutputFileResults outputFileResults) {
                        handler.sendEmptyMessage(0);
                    }
                    @Override
                    public void onError( ImageCaptureException exception) {

                    }
                });

                break;
            case R.id.tack_ok:
                if (OCRMode != 5){
                    // Writes the cropped bitmap back over photoFile; the crop view then calls
                    // onCropImageComplete, which starts the upload.
                    img.saveCroppedImageAsync(Uri.fromFile(photoFile));
                }
                else{
                    // Mode 5 has no crop step and uploads the raw capture straight away under the
                    // CAR key.
                    showLoading();
                    OCRFilePath = OSSPath + "regimage/" + ADCode + "/" + RandomStr + "CAR.png";
                    UpLoadPic("regimage/" + ADCode + "/" + RandomStr + "CAR.png", getFilesDir().getPath() + "/temp/" + RandomStr + "CAR.png", "CAR");
                }
                break;
            // Returns to live shooting; the previous photo file stays until the next capture
            // deletes it.
            case R.id.tack_back:
                tackpic.setVisibility(View.VISIBLE);
                takephoto_result.setVisibility(View.GONE);
                break;
            default:break;
        }
    }

    /*
     LoadingProgress 相關
     */
    public LoadingProgressBar loadingProgressBar;
    /**
     * Creates the progress overlay on first use and reuses it afterwards.
     */
    public void showLoading(){
        if(loadingProgressBar == null)
            loadingProgressBar = new LoadingProgressBar(this);
        loadingProgressBar.loadingShow();
    }

    public void hideLoading(){
        if(loadingProgressBar != null){
            loadingProgressBar.loadingHide();
        }
    }

    /**
     * Called by the crop view after saveCroppedImageAsync finishes; it sets OCRFilePath to the
     * public URL of the key it is about to upload, so message 1 sends the matching address. Mode 5
     * never gets here because it skips cropping, and modes outside the listed values upload
     * nothing and leave the loading overlay visible.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        showLoading();
        if (OCRMode == 0)
        {
            OCRFilePath = OSSPath + "regimage/" + ADCode + "/" + RandomStr + "SFZ1.png";
            UpLoadPic("regimage/" + ADCode + "/" + RandomStr + "SFZ1.png", getFilesDir().getPath()+"/temp/" + RandomStr + "SFZ1.png", "SFZ");
        } else if (OCRMode == 1)
        {
            OCRFilePath = OSSPath + "regimage/" + ADCode + "/" + RandomStr + "SFZ2.png";
            UpLoadPic("regimage/" + ADCode + "/" + RandomStr + "SFZ2.png", getFilesDir().getPath()+"/temp/" + RandomStr + "SFZ2.png", "SFZ2");
        } else if (OCRMode == 2)
        {
            OCRFilePath = OSSPath + "regimage/" + ADCode + "/" + RandomStr + "JSZ.png";
            UpLoadPic("regimage/" + ADCode + "/" + RandomStr + "JSZ.png", getFilesDir().getPath()+"/temp/" + RandomStr + "JSZ.png", "JSZ");
        } else if (OCRMode == 3)
        {
            OCRFilePath = OSSPath + "regimage/" + ADCode + "/" + RandomStr + "XCZ1.png";
            UpLoadPic("regimage/" + ADCode + "/" + RandomStr + "XCZ1.png", getFilesDir().getPath()+"/temp/" + RandomStr + "XCZ1.png", "XCZ1");
        } else if (OCRMode == 4)
        {
            OCRFilePath = OSSPath + "regimage/" + ADCode + "/" + RandomStr + "XCZ2.png";
            UpLoadPic("regimage/" + ADCode + "/" + RandomStr + "XCZ2.png", getFilesDir().getPath()+"/temp/" + RandomStr + "XCZ2.png", "XCZ2");
        }
        else if (OCRMode == 6)
        {
            OCRFilePath = OSSPath + "regimage/" + ADCode + "/" + RandomStr + "ZGZ.png";
            UpLoadPic("regimage/" + ADCode + "/" + RandomStr + "ZGZ.png", getFilesDir().getPath()+"/temp/" + RandomStr + "ZGZ.png", "ZGZ");
        }
        else if (OCRMode == 7) {
            OCRFilePath = OSSPath + "regimage/" + ADCode + "/" + RandomStr + "YSZ.png";
            UpLoadPic("regimage/" + ADCode + "/" + RandomStr + "YSZ.png", getFilesDir().getPath()+"/temp/" + RandomStr + "YSZ.png", "YSZ");
        }
        else if (OCRMode == 8) {
            // Mode 8 passes "YSZ" as the store name; UpLoadPic only compares that name against
            // "SFZHead", so any other value behaves the same.
            OCRFilePath = OSSPath + "regimage/" + ADCode + "/" + RandomStr + ".png";
            UpLoadPic("regimage/" + ADCode + "/" + RandomStr + ".png", getFilesDir().getPath()+"/temp/" + RandomStr + ".png", "YSZ");
        }
    }

    /**
     * Built during activity construction on the main thread, so messages are handled there.
     * Camera, OSS and HTTP callbacks reach the views only through it. Messages are 0 photo saved,
     * 1 upload done so run OCR, 2 OCR reply in obj, 3 OCR request or upload failed, 4 save and
     * finish, and 6 focus future in obj.
     */
    public class  MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0)
            {
                // Message 0: loads the captured photo into the crop view and switches from shutter
                // to review.
                img.setImageUriAsync(Uri.fromFile(photoFile));

                if (OCRMode != 5)
                {
                    // Pixel crop box 1344x864 wide and tall, from (192,108) to (1536,972), placed
                    // inside the 1920x1080 capture cap.
                    Rect rect = new Rect(192, 108, 1536, 972);
                    img.setCropRect(rect);
                    img.resetCropRect();

                    // Registering here means tack_ok's saveCroppedImageAsync reports back to
                    // onCropImageComplete.
                    img.setOnCropImageCompleteListener(OCRTakePhoto.this);
                    APP.TTSPlay("请确认图片是否清晰完整，并调整裁剪框，大小与照片中证件大小一致");
                }
                else
                {
                    // Mode 5 is reviewed without a crop frame, and its tack_ok path uploads the
                    // file directly.
                    img.setShowCropOverlay(false);
                    MediaPlayerUtil.PlayAudio(OCRTakePhoto.this, R.raw.sound_takecheck);
                }

                tackpic.setVisibility(View.GONE);
                takephoto_result.setVisibility(View.VISIBLE);
            }
            else if (msg.what == 1)
            {
                // 腾讯云OCR
                HttpFactory.OCRByTencent(PhoneNumber, OCRMode, OCRFilePath, new okhttp3.Callback() {
                    @Override
                    public void onFailure( Call call,  IOException e) {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onResponse( Call call,  Response response) throws IOException {
                        // A 2xx reply forwards the body as message 2; any other reply or a
                        // transport failure becomes message 3, the network error toast.
                        if (response.isSuccessful())
                        {
                            String Content = response.body().string();

                            Message message1 = handler.obtainMessage();
                            message1.what = 2;
                            message1.obj = Content;
                            handler.sendMessage(message1);
                        }else{
                            response.close();
                            handler.sendEmptyMessage(3);
                        }
                    }
                });
            }
            else if (msg.what == 2)
            {
                hideLoading();
                String Content = (String) msg.obj;
                Log.e("Content", "length " + Content.length());

                // Flattens JSON that the server embedded as quoted strings: it drops every
                // backslash, then unquotes objects and arrays. For example {"a":"{\"b\":1}"}
                // becomes {"a":"{"b":1}"}, then {"a":{"b":1}"} and finally {"a":{"b":1}}.
                Content = Content.replace("\\", "");
                Content = Content.replace("\"{", "{");
                Content = Content.replace("}\"", "}");
                Content = Content.replace("\"[", "[");
                Content = Content.replace("]\"", "]");

                OCRResultBean msgResult = gson.fromJson(Content, OCRResultBean.class);

                // Only a true result flag enters the checks below; otherwise the server message is
                // shown, except in mode 4.
                if (msgResult.result)
                {
                    if (OCRMode == 0 || OCRMode == 1)
                    {
                        // For the two-sided mode 0/1 documents, a border value above 50 or a
                        // quality below 50 rejects the shot and returns early; a quality of 50
                        // passes and 49 fails.
                        if (msgResult.AdvancedInfo.BorderCodeValue > 50)
                        {
                            ShowToast("身份证边框不完整，请重新拍摄");
                            return;
                        }
                        else
                        {
                            if (msgResult.AdvancedInfo.Quality < 50)
                            {
                                ShowToast("证件不清晰，请重新拍摄。");
                                return;
                            }
                        }
                    } else if (OCRMode == 5)
                    {
                        // In mode 5 a low confidence only shows a warning and does not return, so
                        // the plate comparison below still runs.
                        if (msgResult.Confidence < 50)
                        {
                            ShowToast("牌照号码不清晰，请重新拍摄！");
                        }
                    }
                    if (OCRMode == 0)
                    {
                        try {
                            // Reformats the birth date to yyyy-MM-dd; slashes become dashes first,
                            // so "1990/5/3" parses and comes back as "1990-05-03". Any parse
                            // failure stores "1970-01-01".
                            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
                            Date myDate = myFmt.parse(msgResult.Birth.replace("/", "-"));
                            msgResult.Birth =  myFmt.format(myDate);
                        } catch (Exception e)
                        {
                            msgResult.Birth = "1970-01-01";
                        }

                        // photoFile is redirected to the ocr directory first because generateImage
                        // writes to whatever photoFile points at.
                        photoFile = new File(getFilesDir(), "ocr/SFZHead.png");
                        generateImage(msgResult.AdvancedInfo.Portrait);
                        // The portrait upload passes "SFZHead", which keeps UpLoadPic from posting
                        // message 1 or 4 on success, so it runs alongside the flow.
                        UpLoadPic("regimage/" + ADCode + "/" + RandomStr + "SFZHead.png", getFilesDir().getPath() + "/ocr/SFZHead.png", "SFZHead");

                        // Moves on to the second side; the next OCR reply is handled by the mode 1
                        // branch, which merges into ResultInfo.
                        OCRMode = 1;

                        takephoto_result.setVisibility(View.GONE);
                        tackphoto_bg.setVisibility(View.GONE);

                        photo_title.setText("身份证国徽面");
                        cover_title.setText("身份证国徽面");
                        photo_demo.setImageDrawable(ContextCompat.getDrawable(OCRTakePhoto.this, R.mipmap.id_back_image));
                        id_front.setVisibility(View.GONE);
                        id_back.setVisibility(View.VISIBLE);
                        tackpic.setVisibility(View.VISIBLE);
                        MediaPlayerUtil.PlayAudio(OCRTakePhoto.this, R.raw.sound_starttake);

                        // The front result is kept as the base object, with the large IdCard and
                        // Portrait fields blanked before it is returned.
                        ResultInfo = msgResult;
                        ResultInfo.AdvancedInfo.IdCard = "";
                        ResultInfo.AdvancedInfo.Portrait = "";
                    }
                    else if (OCRMode == 1)
                    {
                        // Relies on ResultInfo from the mode 0 pass; only the authority and
                        // validity fields come from the back side.
                        ResultInfo.Authority = msgResult.Authority;
                        ResultInfo.ValidDate = msgResult.ValidDate;
                        handler.sendEmptyMessage(4);
                    }
                    else if (OCRMode == 2)
                    {
                        // Each date falls back to "1970-01-01" independently when it is missing or
                        // cannot be parsed.
                        ResultInfo = msgResult;
                        try {
                            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            Date myDate = myFmt.parse(ResultInfo.DateOfFirstIssue);
                            ResultInfo.DateOfFirstIssue =  myFmt.format(myDate);
                        } catch (Exception e)
                        {
                            ResultInfo.DateOfFirstIssue = "1970-01-01";
                        }

                        try {
                            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            Date myDate = myFmt.parse(ResultInfo.StartDate);
                            ResultInfo.StartDate =  myFmt.format(myDate);
                        } catch (Exception e)
                        {
                            ResultInfo.StartDate = "1970-01-01";
                        }

                        handler.sendEmptyMessage(4);
                    }
                    else if (OCRMode==3) {
                        ResultInfo = msgResult;
                        try {
                            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            Date myDate = myFmt.parse(ResultInfo.FrontInfo.RegisterDate);
                            ResultInfo.FrontInfo.RegisterDate = myFmt.format(myDate);
                        } catch (Exception e) {
                            ResultInfo.FrontInfo.RegisterDate = "1970-01-01";
                        }

                        try {
                            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            Date myDate = myFmt.parse(ResultInfo.FrontInfo.IssueDate);
                            ResultInfo.FrontInfo.IssueDate = myFmt.format(myDate);
                        } catch (Exception e) {
                            ResultInfo.FrontInfo.IssueDate = "1970-01-01";
                        }


                        // Like mode 0, a good first side keeps the activity open and resets the UI
                        // to shoot the second side as mode 4.
                        OCRMode = 4;
                        takephoto_result.setVisibility(View.GONE);
                        tackphoto_bg.setVisibility(View.GONE);

                        photo_title.setText("行车证副本页");
                        cover_title.setText("行车证副本页");
                        photo_demo.setImageDrawable(getDrawable(R.mipmap.xcz_pic2));
                        tackpic.setVisibility(View.VISIBLE);
                        MediaPlayerUtil.PlayAudio(OCRTakePhoto.this, R.raw.sound_starttake);
                    }
                    else if (OCRMode == 4)
                    {
                        // Adds the second-side data to the object saved in mode 3; the "人" suffix
                        // is removed from AllowNum so only the number is returned.
                        ResultInfo.BackInfo = msgResult.BackInfo;
                        ResultInfo.BackInfo.AllowNum = ResultInfo.BackInfo.AllowNum.replace("人", "");
                        handler.sendEmptyMessage(4);
                    }
                    else if (OCRMode == 5)
                    {
                        ResultInfo = msgResult;
                        // Finishes only when the recognised plate equals the "vehicle" extra
                        // exactly; on a mismatch the user stays on the review screen.
                        if (vehicleno.equals(ResultInfo.Number))
                            handler.sendEmptyMessage(4);
                        else
                            ShowToast("车牌号码不符，请重试！");
                    }else{
                        ResultInfo = msgResult;
                        handler.sendEmptyMessage(4);
                    }
                }
                else
                {
                    // In mode 4 an unsuccessful reply still finishes, returning the mode 3 data
                    // without back-side fields.
                    if (OCRMode == 4)
                    {
                        handler.sendEmptyMessage(4);
                    }
                    else
                        ShowToast(msgResult.msg);
                }
            }
            else if (msg.what ==3){
                // Used both for failed OCR requests and for failed or impossible uploads.
                hideLoading();
                ShowToast("网络连接超时，请重试");
            }
            else if (msg.what == 4)
            {
                // Message 4: copies each temp photo of the finished flow to the files directory
                // root, records its object key in the registration store, and returns ResultInfo
                // to the caller.
                File copy;
                // Two-sided modes arrive here as 1 and 4, so both photos of the pair are copied
                // and both keys stored.
                if (OCRMode == 1) {
                    // 存储身份证正反面的路径
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "SFZ1.png");
                    copy = new File(getFilesDir(), "/" + RandomStr + "SFZ1.png");
                    nioTransferCopy(photoFile, copy);
                    RegStore.PutString("SFZ", "regimage/" + ADCode + "/" + RandomStr + "SFZ1.png");
                    RegStore.PutString("SFZHead", "regimage/" + ADCode + "/" + RandomStr + "SFZHead.png");

                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "SFZ2.png");
                    copy = new File(getFilesDir(), "/" + RandomStr + "SFZ2.png");
                    nioTransferCopy(photoFile, copy);
                    RegStore.PutString("SFZ2", "regimage/" + ADCode + "/" + RandomStr + "SFZ2.png");
                } else if (OCRMode == 2) {
                    // 存储驾驶证的路径
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "JSZ.png");
                    copy = new File(getFilesDir(), "/" + RandomStr + "JSZ.png");
                    nioTransferCopy(photoFile, copy);
                    RegStore.PutString("JSZ", "regimage/" + ADCode + "/" + RandomStr + "JSZ.png");
                } else if (OCRMode == 4) {
                    // 存储行车证的路径
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "XCZ1.png");
                    copy = new File(getFilesDir(), "/" + RandomStr + "XCZ1.png");
                    nioTransferCopy(photoFile, copy);
                    RegStore.PutString("XCZ1", "regimage/" + ADCode + "/" + RandomStr + "XCZ1.png");

                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "XCZ2.png");
                    copy = new File(getFilesDir(), "/" + RandomStr + "XCZ2.png");
                    nioTransferCopy(photoFile, copy);
                    RegStore.PutString("XCZ2", "regimage/" + ADCode + "/" + RandomStr + "XCZ2.png");
                } else if (OCRMode == 5) {
                    // 存储车身的路径
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "CAR.png");
                    copy = new File(getFilesDir(), "/" + RandomStr + "CAR.png");
                    nioTransferCopy(photoFile, copy);
                    RegStore.PutString("CAR", "regimage/" + ADCode + "/" + RandomStr + "CAR.png");
                }
                else if (OCRMode == 6) {
                    // 存储从业资格证
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + "ZGZ.png");
                    copy = new File(getFilesDir(), "/" + RandomStr + "ZGZ.png");
                    nioTransferCopy(photoFile, copy);
                    RegStore.PutString("ZGZ", "regimage/" + ADCode + "/" + RandomStr + "ZGZ.png");
                } else if (OCRMode == 7){
                    //存储道路运输证
                    photoFile = new File(getFilesDir(), "/temp/" +RandomStr+"YSZ.png");
                    copy = new File(getFilesDir(), "/" + RandomStr + "YSZ.png");
                    nioTransferCopy(photoFile, copy);
                    RegStore.PutString("YSZ", "regimage/" + ADCode + "/" + RandomStr + "YSZ.png");
                }
                else {
                    photoFile = new File(getFilesDir(), "/temp/" + RandomStr + ".png");
                    copy = new File(getFilesDir(), "/" + RandomStr + ".png");
                    nioTransferCopy(photoFile, copy);
                    RegStore.PutString("TEMP", "regimage/" + ADCode + "/" + RandomStr + ".png");
                }
                nioTransferCopy(photoFile, copy);

                Intent data = new Intent();
                // For modes 6 and above the upload goes straight here without OCR, so ResultInfo
                // holds whatever an earlier step set, possibly null.
                data.putExtra("data", ResultInfo);
                setResult(10001, data);

                finish();
            }
            else if (msg.what == 6)
            {
                // Message 6 carries a focus future in obj; it drives the focus indicator, and a
                // failure to read the result is shown as success.
                ListenableFuture<FocusMeteringResult> future = (ListenableFuture<FocusMeteringResult>) msg.obj;
                try {
                    FocusMeteringResult result = future.get();
                    if(result.isFocusSuccessful()){
                        focus_view.onFocusSuccess();
                    }else{
                        focus_view.onFocusFailed();
                    }
                } catch (Exception e) {
                    focus_view.onFocusSuccess();
                }
            }
        }
    }

    /**
     * Compresses sourcePath with Luban into the temp directory and uploads the output under object
     * key Name. It reads OCRMode when the upload completes, not when it is called: below 6 it
     * posts message 1 to run OCR, 6 and above post message 4 to finish, and the "SFZHead" upload
     * posts nothing. For example, mode 2 runs OCR next and mode 7 finishes directly.
     */
    public void UpLoadPic(String Name, String sourcePath, String StoreName)
    {
        // ignoreBy(4000) sets Luban's size threshold below which a file is passed through
        // uncompressed; the filter skips empty paths and GIFs.
        Luban.with(this)
                .load(sourcePath)
                .ignoreBy(4000)
                .setTargetDir(getFilesDir().getPath() + "/temp/")
                .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int index, File file) {
                        // Without credentials from the STS request there is no client, so the
                        // upload is reported as failed through message 3.
                        if (oss == null) {
                            handler.sendEmptyMessage(3);
                            return;
                        }
                        PutObjectRequest put = new PutObjectRequest("ocr-bucket", Name, file.getPath());
                        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess( PutObjectRequest request,  PutObjectResult result) {
                                Log.e("PutObject", "UploadSuccess");
                                Log.e("ETag", result.getETag());
                                Log.e("RequestId", result.getRequestId());
                                if (!StoreName.equals("SFZHead")) {
                                    if (OCRMode < 6) {
                                        handler.sendEmptyMessage(1);
                                    }
                                    else{
                                        handler.sendEmptyMessage(4);
                                    }
                                }
                            }
                            @Override
                            public void onFailure( PutObjectRequest request,  ClientException clientExcepion,  ServiceException serviceException) {
                                // 请求异常。
                                if (clientExcepion != null) {
                                    // 本地异常，如网络异常等。
                                    clientExcepion.printStackTrace();
                                }
                                if (serviceException != null) {
                                    // 服务异常。
                                    Log.e("ErrorCode", serviceException.getErrorCode());
                                    Log.e("RequestId", serviceException.getRequestId());
                                    Log.e("HostId", serviceException.getHostId());
                                    Log.e("RawMessage", serviceException.getRawMessage());
                                }
                                // Every failed upload, whether local or from the service, ends in
                                // message 3 after logging.
                                handler.sendEmptyMessage(3);
                            }
                        });
                    }

                    @Override
                    public void onError(int index, Throwable e) {

                    }
                }).launch();
    }

    /**
     * Copies source to target with a channel transfer, deleting and recreating an existing target
     * first; IO errors are printed and otherwise ignored.
     */
    private static void nioTransferCopy(File source, File target) {
        try {
            if ((target != null) && target.exists()) {
                target.delete();
                target.createNewFile();
            }
        } catch (Exception e)
        {

        }

        FileChannel in = null;
        FileChannel out = null;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(target);
            in = inStream.getChannel();
            out = outStream.getChannel();
            // Transfers the whole source length, starting at offset 0.
            in.transferTo(0, in.size(), out);
            inStream.close();
            in.close();
            outStream.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Click handler for a layout button; closes the activity without setting a result.
     */
    public void Finish(View view) {
        finish();
    }

    // 弹出提示
    public void ShowToast(String text)
    {
        // Builds a long-duration toast from a custom layout, placed at the bottom with a 160-pixel
        // vertical offset.
        View layout = LayoutInflater.from(this).inflate(R.layout.item_toast_view, null);
        TextView loadingText = (TextView) layout.findViewById(R.id.toast_text);
        loadingText.setText(text);
        Toast t = new Toast(getApplicationContext());
        t.setDuration(Toast.LENGTH_LONG);
        t.setView(layout);
        t.setGravity(Gravity.BOTTOM, 0, 160);
        t.show();
    }

    /**
     * Decodes a Base64 string and writes the bytes to photoFile, replacing any existing file;
     * returns true on success. It returns false for null input, bad Base64, or a missing parent
     * directory, since createNewFile then throws.
     */
    public boolean generateImage(String imgStr) {

        if (imgStr == null)
        {
            return false;
        }

        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            byte[] bytes = Base64.decode(imgStr, Base64.DEFAULT);
            // Deleting first and then calling createNewFile gives a fresh empty file before the
            // decoded bytes are written.
            if (photoFile.exists()){
                photoFile.delete();
            }
            photoFile.createNewFile();
            fos = new FileOutputStream(photoFile);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
            return true;
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
