/*
 * Runs a face check before login and then logs the driver in. A tap on submit checks the camera
 * permission and then asks the server to open a check for the phone, name and licence id. A true
 * reply is kept in `sign`, and the camera is launched. The small photo the camera returns is
 * compressed to JPEG, encoded as base64 and uploaded with `sign.nonce`. A true verdict leads to
 * the face-login report, and that reply stores the login id and opens the next screen. Replies
 * arrive on OkHttp's thread and reach MyHandler as Messages tagged with the request name, so the
 * view work runs on the main thread.
 */
package com.Dalrevex.Driver.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dalrevex.Driver.Bean.ResultBean;
import com.Dalrevex.Driver.Bean.signBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Face login, opened by Login for approved drivers with face login enabled. driver/getfacesign
 * opens a check for the driver's name and licence id; the photo taken with the system camera is
 * sent as base64 JPEG under that check's nonce to driver/getfacepic. A true reply logs in as
 * PassWordLogin does (d/driverloginsuccess, then RegWelcome or MainActivity) and returns
 * "Close" = true to Login.
 */
public class FaceLogin extends BaseActivity {
    /**
     * Request code for the camera intent; onActivityResult only handles results that carry it.
     */
    private static final int TAKE_FACE_PHOTO = 100;

    private TextView FaceLogin_Name, FaceLogin_SubMit;
    private ImageView FaceLogin_Photo;
    private LocalSetting Local;
    /**
     * Built with the no-argument Handler constructor while the activity is created, so it is bound
     * to that thread's looper and handleMessage runs where views may be touched.
     */
    private MyHandler handler = new MyHandler();
    private Gson gson;
    /**
     * Reply of the sign request. Its nonce ties the photo upload to the check the server opened,
     * so onActivityResult will not upload while this is still null.
     */
    private signBean sign;

    /**
     * Read once from the launching intent. PhoneNumber has to be present by the time the login
     * reply arrives, because that branch calls equals on it.
     */
    public String PhoneNumber, LicenseID, DriverName;
    /**
     * A missing extra gives 0, which takes the non-4 branch and opens MainActivity.
     */
    public int LoginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facelogin);
        gson = new Gson();
        Local = new LocalSetting(this, "LoginState");
        Intent intent = getIntent();
        PhoneNumber = intent.getStringExtra("Phone");
        LoginType = intent.getIntExtra("LoginType", 0);
        DriverName = intent.getStringExtra("name");
        LicenseID = intent.getStringExtra("id");

        FaceLogin_Name = findViewById(R.id.FaceLogin_Name);
        // A missing name shows as an empty gap instead of the text "null".
        FaceLogin_Name.setText("请 " + (DriverName == null ? "" : DriverName) + " 本人进行人脸验证");
        FaceLogin_Photo = findViewById(R.id.FaceLogin_Photo);
        FaceLogin_SubMit = findViewById(R.id.FaceLogin_SubMit);
        FaceLogin_SubMit.setOnClickListener(this);
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Drops a tap that ClickUtils judges too close to the previous one, so two checks are not
        // opened side by side.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.FaceLogin_SubMit) {
            // Without the camera permission the use is explained first, and the request is made
            // only after the driver agrees. A grant continues straight into StartFaceCheck, while
            // a refusal or a cancel only shows a toast.
            if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
                Show2BtnDialog("相机权限将用于证件识别、人脸核身等应用场景，是否开启相机权限？", "取消", "确定", new OnButtonClickListener() {
                    @Override
                    public void onOKClick() {
                        XXPermissions.with(FaceLogin.this)
                                .permission(Permission.CAMERA)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        StartFaceCheck();
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        ShowToast("相机权限未开启。");
                                    }
                                });
                    }

                    @Override
                    public void onCancelClick() {
                        ShowToast("相机权限未开启。");
                    }
                });
                // Returns so that StartFaceCheck below runs only when the permission is already
                // held; otherwise the granted callback starts it.
                return;
            }
            StartFaceCheck();
        }
    }

    /**
     * Opens a face check on the server; the camera is started once the signature arrives.
     */
    private void StartFaceCheck() {
        // Disabled for the whole attempt. The paths that end without a login (no camera, no photo,
        // a false reply, a network failure) turn it back on.
        FaceLogin_SubMit.setEnabled(false);
        showLoading();
        HttpFactory.GetFaceSign(PhoneNumber, DriverName, LicenseID, this);
    }

    private void TakeFacePhoto() {
        // With no output Uri given, the camera app returns a small Bitmap in the "data" extra,
        // which is what onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Asks the camera app for the front lens; apps that do not know the hint ignore it.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        try {
            startActivityForResult(intent, TAKE_FACE_PHOTO);
        } catch (ActivityNotFoundException e) {
            // No camera app can handle the intent, so the attempt ends here and the button is
            // given back.
            FaceLogin_SubMit.setEnabled(true);
            ShowToast("未找到可用的相机！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_FACE_PHOTO) {
            Bitmap photo = null;
            // A cancelled capture, or a reply without a Bitmap under "data", leaves photo null and
            // falls into the retry branch below.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                Object extra = data.getExtras().get("data");
                if (extra instanceof Bitmap) {
                    photo = (Bitmap) extra;
                }
            }
            // The sign is checked as well, because the upload cannot be made without its nonce.
            if (photo == null || sign == null) {
                FaceLogin_SubMit.setEnabled(true);
                ShowToast("未获取到人脸照片，请重试");
                return;
            }
            FaceLogin_Photo.setImageBitmap(photo);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 90 JPEG. NO_WRAP keeps the base64 text on one line, with no line breaks
            // inside the request value.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            showLoading("人脸验证中");
            HttpFactory.GetFacePic(sign.nonce, base64, this);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Runs on OkHttp's callback thread, so only strings are passed on. The request tag is the
        // method name MyHandler matches on.
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("method", (String) call.request().tag());
        if (response.isSuccessful()) {
            message.what = 200;
            // The body is read here, off the main thread. An unsuccessful response is closed
            // without being read.
            bundle.putString("content", response.body().string());
        } else {
            message.what = 500;
            response.close();
        }
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure carries only the tag, and the handler treats it the same as a
        // non-2xx reply.
        Message message = new Message();
        message.what = 500;
        Bundle bundle = new Bundle();
        bundle.putString("method", (String) call.request().tag());
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                if ("driver/getfacesign".equals(method)) {
                    hideLoading();
                    // On a false result the server's msg is shown and the button is freed; the
                    // camera is not opened.
                    sign = gson.fromJson(content, signBean.class);
                    if (sign.result) {
                        TakeFacePhoto();
                    } else {
                        FaceLogin_SubMit.setEnabled(true);
                        ShowToast(sign.msg);
                    }
                } else if ("driver/getfacepic".equals(method)) {
                    ResultBean resultBean = gson.fromJson(content, ResultBean.class);
                    if (resultBean.result) {
                        // The result is set now, so Login receives "Close" = true when finish()
                        // runs after the login reply.
                        Intent intent1 = new Intent();
                        intent1.putExtra("Close", true);
                        setResult(0, intent1);
                        // A random UUID in the "LoginDevice" store serves as a lasting device id.
                        // It is made only when the stored value is empty, and reused after that.
                        LocalSetting local = new LocalSetting(FaceLogin.this, "LoginDevice");
                        String DeviceInfo = local.GetString("DeviceInfo");
                        if (DeviceInfo.isEmpty()) {
                            DeviceInfo = UUID.randomUUID().toString();
                            local.PutString("DeviceInfo", DeviceInfo);
                        }
                        // The loading view stays shown across this request. Coordinates go as 0.0
                        // and the address as empty, because face login has no location here.
                        HttpFactory.DriverLoginSuccess(PhoneNumber, LicenseID, "facelogin", Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase(), 0.0, 0.0, "", DeviceInfo, FaceLogin.this);
                    } else {
                        hideLoading();
                        FaceLogin_SubMit.setEnabled(true);
                        ShowToast(resultBean.msg);
                    }
                } else if ("d/driverloginsuccess".equals(method)) {
                    hideLoading();
                    ResultBean resultBean = gson.fromJson(content, ResultBean.class);
                    // The msg of the login reply is kept as the login id.
                    Local.PutString("LoginID", resultBean.msg);
                    // A stored password is passed on only when it belongs to this phone; face
                    // login itself has none.
                    String PassWord = PhoneNumber.equals(Local.GetString("PhoneNumber")) ? Local.GetString("PassWord") : "";
                    // LoginType is the registration state Login read: 4 (rejected) registers
                    // again, 3 (approved) goes to the main screen.
                    Intent intent;
                    if (LoginType == 4) {
                        intent = new Intent(FaceLogin.this, RegWelcome.class);
                    } else {
                        intent = new Intent(FaceLogin.this, MainActivity.class);
                    }
                    intent.putExtra("PhoneNumber", PhoneNumber);
                    intent.putExtra("PassWord", PassWord);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Saved after the next screen is started. The phone is stored so that the
                    // stored-password lookup above matches this account next time.
                    Local.PutBoolean("isLogin", true);
                    Local.PutString("PhoneNumber", PhoneNumber);
                    finish();
                }
            } else if (msg.what == 500) {
                // Any failed step hides the loading view and frees the button, so the driver
                // starts again from the sign request.
                hideLoading();
                FaceLogin_SubMit.setEnabled(true);
                ShowToast("网络连接失败，请重试！");
            }
        }
    }
}
