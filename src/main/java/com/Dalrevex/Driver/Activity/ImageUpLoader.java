/*
 * Screen for taking one photo and uploading it under a chosen image type. On start it asks the
 * server for the upload types of the intent's channel. That reply, like the upload reply, comes
 * back through onResponse or onFailure and is posted to MyHandler, which applies it on the
 * activity's thread. Tapping the image goes through a camera-permission check to OCRTakePhoto, and
 * the saved PNG, named by RandomStr, is shown here. Only after that does Submit send the upload; a
 * successful upload marks the matching Notify row and closes the screen.
 */
package com.Dalrevex.Driver.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.UploadTypeBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.DataBase.DatabaseHelper;
import com.Dalrevex.Driver.Utils.ImageView.ImageUpLoaderView;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

public class ImageUpLoader extends OrderActivity implements View.OnClickListener {
    public DriverAPP app;
    public DriverStateBean DriverState;
    public ImageUpLoaderView Uploader_IMG;
    public LinearLayout Uploader_Type_LL;
    public TextView Uploader_Type, Uploader_SubMit;
    public String uuid;
    /**
     * Read from the "period" extra with 0 as the default, and passed unchanged to the upload
     * request.
     */
    public long Period;
    LocalSetting RegStore;
    public UploadTypeBean Bean;
    /**
     * First set from the server's default selection, then replaced by whatever ImageTypeSelect
     * returns.
     */
    public int ImageType;
    public String ImageTypeName;
    /**
     * File-name stem of the photo OCRTakePhoto saves; it is also persisted so a recreated screen
     * can still find the file.
     */
    public String RandomStr;
    public MyHandler handler = new MyHandler();
    /**
     * onActivityResult displays a photo only while this is 8.
     */
    int Mode=8;
    /**
     * True once a photo has been displayed here, not once the server has it; Submit does nothing
     * until then.
     */
    public boolean isUploaded=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app = DriverAPP.getInstance();
        DriverState = app.GetDriverState();
        // Fields are lost when the activity is recreated, so RandomStr is read back from the
        // per-phone store, letting the pending photo result locate its file.
        if(savedInstanceState!=null){
            RegStore = new LocalSetting(this,DriverState.phone + "RegInfo");
            RandomStr=RegStore.GetString("RandomStr");
        }
        Uploader_SubMit=findViewById(R.id.Uploader_SubMit);
        Uploader_SubMit.setOnClickListener(this);
        Uploader_Type=findViewById(R.id.Uploader_Type);
        Uploader_Type_LL=findViewById(R.id.Uploader_Type_LL);
        String code=getIntent().getStringExtra("channel");
        // With no "uuid" extra the field becomes an empty string.
        if(getIntent().getExtras().containsKey("uuid")){
            uuid=getIntent().getStringExtra("uuid");
        }else{
            uuid="";
        }
        Period=getIntent().getLongExtra("period",0);
        // Answered through this activity's onResponse or onFailure, with the request tagged
        // "d/getimageuploadtype".
        HttpFactory.GetImageUpLoadType(code,this);
        Uploader_IMG=findViewById(R.id.Uploader_IMG);
        Uploader_IMG.setListener(new ImageUpLoaderView.OnViewClickListener() {
            @Override
            public void goOCR() {
                GoOCR(Mode);
            }
        });
    }
    public void GoOCR(int mode) {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            Show2BtnDialog("相机权限将用于证件识别、人脸核身等应用场景，是否开启相机权限？", "取消", "确定", new BaseActivity.OnButtonClickListener() {
                @Override
                public void onOKClick() {
                    XXPermissions.with(ImageUpLoader.this).permission(Permission.CAMERA).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                            // Runs again now that the permission is granted, so this call takes
                            // the photo branch below.
                            GoOCR(mode);
                        }

                        @Override
                        public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                            ShowToast("相机权限未开启。");
                        }
                    });
                }

                @Override
                public void onCancelClick() {
                    ShowToast("相机权限未开启。");
                }
            });
        } else {
            Random rm = new Random();
            // nextInt(8999) yields 0..8998, so pross is a four-digit number from 1000 to 9998.
            int pross = rm.nextInt(8999) + 1000;
            // RegStore is assigned here, and again in onCreate when the screen is recreated. Submit
            // can use it only once isUploaded is true, and that needs a photo result, so RegStore
            // is set by then.
            RegStore = new LocalSetting(this,DriverState.phone + "RegInfo");
            // The current millis followed by pross; for example, time 123456 and pross 4321 give
            // "1234564321".
            RandomStr=System.currentTimeMillis()+""+pross;
            // Saved before the camera screen starts so onCreate can restore it if this activity is
            // recreated meanwhile.
            RegStore.PutString("RandomStr",RandomStr);
            Intent intent = new Intent(this, OCRTakePhoto.class);
            intent.putExtra("code", DriverState.region + "");
            intent.putExtra("mode",Mode);
            intent.putExtra("phone", DriverState.phone);
            startActivityForResult(intent,10001);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==10001){
            if(data!=null){
                if(Mode==8){
                    // Clearing first and skipping both Glide caches makes Glide read the file from
                    // disk rather than reuse an earlier bitmap for this view.
                    Glide.with(this).clear(Uploader_IMG);
                    Glide.with(this)
                            .load(Uri.fromFile(new File(getFilesDir().getPath() + "/"+RandomStr+".png")))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(Uploader_IMG.GetImageView());
                    isUploaded=true;
                }
            }
        }else if(requestCode==1234){
            if(data!=null){
                // A missing "value" extra leaves ImageType at 0.
                ImageTypeName=data.getStringExtra("name");
                ImageType=data.getIntExtra("value",0);
                Uploader_Type.setText(ImageTypeName);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void Finish(View view) {
        this.finish();
    }


    @Override
    public void onFailure(Call call, IOException e) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here, on the callback's thread, and only the resulting string is handed
        // to the handler, which does the UI work.
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // Closing releases the connection, since this body is never read.
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap that ClickUtils flags as a double click is ignored.
        if (ClickUtils.isDoubleClick()) {

        } else {
            switch (view.getId()) {
                case R.id.Uploader_SubMit:
                    if(isUploaded){
                        // The button stays disabled until MyHandler reports a failure and enables
                        // it again.
                        Uploader_SubMit.setEnabled(false);
                        showLoading();
                        // The photo reference sent is the value stored under "TEMP" in the
                        // per-phone store, not RandomStr.
                        HttpFactory.UploadImage(uuid,Period,RegStore.GetString("TEMP"),ImageType,ImageTypeName,DriverState.vehicleno,ImageUpLoader.this);
                    }
                    break;
                case R.id.Uploader_Type_LL:
                    // The type picker opens only after the type request has returned a successful
                    // bean.
                    if(Bean.result){
                        Intent intent=new Intent(ImageUpLoader.this,ImageTypeSelect.class);
                        intent.putExtra("bean",Bean);
                        startActivityForResult(intent,1234);
                    }
                    break;
            }
        }
    }

    /**
     * Created in a field initializer, so it posts to the thread that built the activity. what 0
     * means a network failure; 200 carries the request tag as "method" and the body as "content".
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int x = msg.what;
            // Ends the loading state and re-enables Submit so the upload can be retried.
            if (msg.what == 0) {
                hideLoading();
                Uploader_SubMit.setEnabled(true);
                ShowToast("网络连接失败！");
            } else if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                if ("d/getimageuploadtype".equals(method)) {
                    Bean=gson.fromJson(content,UploadTypeBean.class);
                    // On success the server's default selection fills the type label; otherwise
                    // its message is shown.
                    if(Bean.result){
                        ImageTypeName=Bean.select.name;
                        ImageType=Bean.select.value;
                        Uploader_Type.setText(ImageTypeName);
                    }else{
                        ShowToast(Bean.msg);
                    }
                } else if ("d/uploadimage".equals(method)) {
                    UnionResultBean result = gson.fromJson(content, UnionResultBean.class);
                    // A rejected upload keeps the screen open and re-enables Submit for another
                    // try.
                    if (!result.result) {
                        hideLoading();
                        Uploader_SubMit.setEnabled(true);
                        ShowToast(result.msg);
                        return;
                    }
                    ShowToast("上传成功！");
                    // Marks uploaded=1 on the Notify rows whose uuid matches, in the database
                    // named by the driver's licenseid.
                    if(uuid!=null){
                        String unionid = APP.GetDriverState().licenseid;
                        DatabaseHelper dh = new DatabaseHelper(ImageUpLoader.this, unionid);
                        SQLiteDatabase db = dh.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("uploaded",1);
                        db.update("Notify", values, "uuid=?", new String[]{uuid});
                        db.close();
                    }
                    ImageUpLoader.this.finish();
                }
            }
        }
    }
}
