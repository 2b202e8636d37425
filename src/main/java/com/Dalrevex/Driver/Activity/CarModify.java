/*
 * Lets a driver edit the registered vehicle details. onCreate binds the form and asks the server
 * for temporary object-storage credentials. Only when that reply arrives does MyHandler build the
 * OSS client, request the company list, open the per-phone LocalSetting store, restore saved
 * fields and photos, and wire the four photo views to GOOCR. onResponse and onFailure copy each
 * reply's request tag and body into a Message, so that MyHandler routes every reply by tag on the
 * thread it was created on. Photos and OCR readings return through onActivityResult, which writes
 * them both to the form and to RegStore, and the submit button validates the form before sending
 * it with the RegStore values.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.CompanyListBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.OCRResultBean;
import com.Dalrevex.Driver.Bean.STSBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.DatePicker.DiTimePicker;
import com.Dalrevex.Driver.Utils.EditText.IDCardEditView;
import com.Dalrevex.Driver.Utils.EditText.PowerfulEditText;
import com.Dalrevex.Driver.Utils.ImageView.ImageSettleView;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as its own click listener and HTTP callback, so HttpFactory calls and view clicks report
 * back to this instance.
 */
public class CarModify extends BaseActivity {
    /**
     * Null until the STS reply is handled in MyHandler, then built from the temporary credentials
     * in that reply.
     */
    public OSS oss;
    /**
     * A Handler built with no arguments binds to the looper of the thread constructing the
     * activity, so posted replies are handled on that thread rather than on the callback thread.
     */
    private CarModify.MyHandler handler = new CarModify.MyHandler();
    public Gson gson = new Gson();

    private LinearLayout Reg_Car_Info, Reg_Company;
    private LinearLayout Reg_Company_LL;
    private TextView Reg_CompanyName;

    /**
     * Persistent store named from the driver's phone plus RegInfo. It stays null until the STS
     * reply is handled, so every read or write of it depends on that reply arriving first.
     */
    private LocalSetting RegStore;

    private ImageSettleView Reg_YunShuZheng, Reg_ZiGeZheng, Reg_XingCheZheng1, Reg_Car_Photo;

    /**
     * Values 6 and 7 select the ZGZ and YSZ photos. The value stays set after the camera opens,
     * because the camera result does not say which capture it belongs to.
     */
    public int OcrType = 0;//检测类型  3行驶证照片    5车辆照片

    private PowerfulEditText Reg_Car_Carry, Reg_Car_Num, Reg_Car_Name;
    private IDCardEditView Reg_Car_VIN_No;

    private TextView Reg_Car_RegDate_TV;

    /**
     * Prefix of the photo file names in the app files directory. It is persisted so that later
     * sessions load the same files.
     */
    private String RandomStr;

    private DriverAPP APP;
    /**
     * While this is null, tapping the company row does nothing.
     */
    public CompanyListBean CLB;

    private DriverStateBean DriverState;
    /**
     * Plates recorded from the licence reading and at car-photo time. Submit requires the typed
     * plate to equal both.
     */
    private String XingCheZhengVehicleNo, CarPhotoVehicleNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_modify);

        APP = DriverAPP.getInstance();
        DriverState = APP.GetDriverState();


        Reg_XingCheZheng1 = findViewById(R.id.Reg_XingCheZheng1);

        Reg_Car_Photo = findViewById(R.id.Reg_Car_Photo);
        Reg_ZiGeZheng = findViewById(R.id.Reg_ZiGeZheng);
        Reg_YunShuZheng = findViewById(R.id.Reg_YunShuZheng);
        Reg_Car_Info = findViewById(R.id.Reg_Car_Info);
        Reg_Car_Num = findViewById(R.id.Reg_Car_Num);
        Reg_Car_Name = findViewById(R.id.Reg_Car_Name);
        Reg_Car_Carry = findViewById(R.id.Reg_Car_Carry);
        Reg_Car_VIN_No = findViewById(R.id.Reg_Car_VIN_No);
        Reg_CompanyName = findViewById(R.id.Reg_CompanyName);
        Reg_Company_LL = findViewById(R.id.Reg_Company_LL);
        Reg_Company_LL.setOnClickListener(this);

        Reg_Company = findViewById(R.id.Reg_Company);

        findViewById(R.id.Car_Modify_SubMit).setOnClickListener(this);

        findViewById(R.id.Reg_Car_RegDate).setOnClickListener(this);
        Reg_Car_RegDate_TV = findViewById(R.id.Reg_Car_RegDate_TV);

        findViewById(R.id.Reg_Car_VIN_Clear).setOnClickListener(this);


        // Everything needing RegStore waits for this reply; until it arrives the photo views have
        // no listeners and a picked date is discarded.
        HttpFactory.GetOSSSTS(this);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read into a string before posting, so the handler only receives plain
        // strings tagged with the request's tag.
        if (response.isSuccessful()) {
            Message msg = new Message();
            msg.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 400;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            msg.setData(bundle);
            // The unsuccessful response is closed here because its body is never read.
            response.close();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        // Posts the same 400 message as an unsuccessful response; the handler only hides the
        // loading indicator for it.
        Message msg = new Message();
        msg.what = 400;
        Bundle bundle = new Bundle();
        bundle.putString("method", (String) call.request().tag());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Reg_Company_LL:
                // CLB arrives after the STS reply, so taps before then are ignored.
                if (CLB == null) return;
                Intent intent1 = new Intent(this, CompanySelect.class);
                intent1.putExtra("bean", CLB);
                // Request code 1234 routes the chosen company back through onActivityResult.
                startActivityForResult(intent1, 1234);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                break;
            case R.id.Reg_Car_RegDate:
                Calendar mCalendar = Calendar.getInstance();
                new DiTimePicker.Builder(this, new DiTimePicker.TimeSelectListener() {
                    @Override
                    public void onSelect(Date date) {
                        // The ten-character yyyy-MM-dd text plus the trailing " >" forms the
                        // 12-character label that the submit check expects.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
                        String a = sdf.format(date);
                        // Before RegStore exists, the selection is dropped and the label stays
                        // unchanged.
                        if (RegStore == null) return;
                        RegStore.PutString("CarRegDate", a);
                        Reg_Car_RegDate_TV.setText(a + " >");
                    }
                })
                        .setTitleText("选择注册日期")
                        .setImage(R.mipmap.xcz_pic)
                        .setImageText("注册日期位于驾驶证最下方")
                        .setSelect(mCalendar)
                        .build()
                        .show();
                break;
            case R.id.Car_Modify_SubMit:
                // Checks stop at the first failure, so only one toast is shown. A label still
                // showing the prompt text means no company was chosen.
                if ("请选择所属公司".equals(Reg_CompanyName.getText().toString())) {
                    ShowToast("请选择所属公司！");
                    return;
                }
                if (!Reg_XingCheZheng1.isSetedImage()) {
                    ShowToast("请拍照并上传行车证正本！");
                    return;
                }
                if (!Reg_Car_Photo.isSetedImage()) {
                    ShowToast("请拍照并上传车辆照片！");
                    return;
                }

                if (Reg_Car_Num.getText().length() < 7) {
                    ShowToast("请输入正确的牌照号码！");
                    return;
                }
                String Num = Reg_Car_Num.getText().toString();
                // The licence plate comes only from OCR, and the car-photo plate is the text
                // present at capture. A typed plate edited away from either fails here, and a
                // missing recorded value can never equal a plate of seven or more characters.
                if (!Num.equals(CarPhotoVehicleNo) || !Num.equals(XingCheZhengVehicleNo)) {
                    ShowToast("牌照号码与证件照中的牌照号码不符！");
                    return;
                }


                if (Reg_Car_Name.getText().length() == 0) {
                    ShowToast("请填写车辆所有人!");
                    return;
                }
                // A yyyy-MM-dd date is 10 characters and " >" adds 2. A date from OCR or restored
                // from RegStore therefore passes only if it is exactly ten characters long.
                if (Reg_Car_RegDate_TV.getText().length() != 12) {
                    ShowToast("请选择车辆注册日期!");
                    return;
                }

                if (Reg_Car_Carry.getText().length() == 0) {
                    ShowToast("请填写核定载人数!");
                    return;
                }
                // Only emptiness is checked here; the VIN length is not enforced.
                if (Reg_Car_VIN_No.getInputText().length() == 0) {
                    ShowToast("请填写正确的车辆识别代码（VIN)!");
                    return;
                }
                if (!Reg_ZiGeZheng.isSetedImage()) {
                    ShowToast("请拍照并上传从业资格证照片！");
                    return;
                }
                if (!Reg_YunShuZheng.isSetedImage()) {
                    ShowToast("请拍照并上传道路运输证照片！");
                    return;
                }


                // The loading indicator is hidden when any reply, successful or not, reaches
                // MyHandler.
                showLoading();
                // Owner, plate, seats and VIN come from the form; model, type, address, engine
                // number, dates, usage, photo keys and weights come from RegStore as written after
                // OCR. The seat count has spaces and the 人 unit removed, so "5 人" is sent as "5".
                // The stored model string is split into two values by GetBrandOrModel.
                HttpFactory.ModifyVehicleInfo(Reg_CompanyName.getText().toString(),
                        Reg_Car_Num.getText().toString(),
                        Reg_Car_Carry.getText().toString().replace(" ", "").replace("人", ""),
                        GetBrandOrModel(RegStore.GetString("Model"), 1),
                        GetBrandOrModel(RegStore.GetString("Model"), 2),
                        RegStore.GetString("VehicleType"),
                        Reg_Car_Name.getText().toString(),
                        RegStore.GetString("CarAddress"),
                        RegStore.GetString("EngineId"),
                        Reg_Car_VIN_No.getInputText(),
                        RegStore.GetString("CarRegDate"),
                        RegStore.GetString("IssueDate"),
                        RegStore.GetString("UseCharacter"),
                        RegStore.GetString("XCZ1"),
                        RegStore.GetString("XCZ2"),
                        RegStore.GetString("CAR"),
                        RegStore.GetString("ZGZ"),
                        RegStore.GetString("YSZ"),
                        RegStore.GetString("TotalWeight"),
                        RegStore.GetString("Dimensions"),
                        RegStore.GetString("CurbWeight"),
                        this);
                break;
            default:
                break;
        }
    }

    /**
     * Type 1 removes every run of Latin letters, digits and hyphens, and type 2 removes Chinese
     * character runs and "zhi" followed by digits. For example, "测试牌AB12-3" gives "测试牌" for type 1
     * and "AB12-3" for type 2. Any other type returns the string unchanged.
     */
    public String GetBrandOrModel(String str, int type) {
        String result = str;
        if (type == 1) {
            result = result.replaceAll("[a-zA-Z]*\\d*-*", "");
        } else if (type == 2) {
            result = result.replaceAll("[\\u4e00-\\u9fa5]+|zhi\\d+", "");
        }
        return result;
    }

    /**
     * Without camera permission, a dialog asks for it; once the permission is granted, the method
     * calls itself with the same type, which then passes this check. OcrType is left unchanged
     * while permission is missing.
     */
    public void GOOCR(int type) {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            Show2BtnDialog("相机权限将用于证件识别、人脸核身等应用场景，是否开启相机权限？", "取消", "确定", new OnButtonClickListener() {
                @Override
                public void onOKClick() {
                    XXPermissions.with(CarModify.this)
                            .permission(Permission.CAMERA)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    GOOCR(type);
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
            return;
        }
        OcrType = type;
        // The car photo needs a plate of at least seven characters, normally filled in by reading
        // the licence first. That plate is sent to the camera screen and recorded as
        // CarPhotoVehicleNo on return.
        if (OcrType == 5 && Reg_Car_Num.getText().toString().length() < 7) {
            ShowToast("行车证未识别，请确认！");
            return;
        }
        Intent intent = new Intent(this, OCRTakePhoto.class);
        // The region is appended to an empty string so that it travels as a String extra.
        intent.putExtra("code", DriverState.region + "");
        intent.putExtra("mode", OcrType);
        intent.putExtra("phone", DriverState.phone);
        intent.putExtra("vehicle", Reg_Car_Num.getText().toString());
        // Request code 10001 routes the result to the photo branch of onActivityResult.
        startActivityForResult(intent, 10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result carries no type, so the OcrType set by GOOCR before launching decides which
        // branch runs.
        if (requestCode == 10001) {
            //拍照传过来的
            if (data == null) return;
            if (OcrType == 3) {
                OCRResultBean ResultBean = (OCRResultBean) data.getSerializableExtra("data");
                // The plate is replaced only by a recognised value of at least seven characters,
                // so a short read keeps the current plate and the recorded licence plate. The
                // fields below are overwritten unconditionally.
                if (ResultBean.FrontInfo.PlateNo.length() >= 7) {
                    Reg_Car_Num.setText(ResultBean.FrontInfo.PlateNo);
                    XingCheZhengVehicleNo = ResultBean.FrontInfo.PlateNo;
                    RegStore.PutString("XingCheZhengVehicleNo", ResultBean.FrontInfo.PlateNo);
                    RegStore.PutString("CarNum", ResultBean.FrontInfo.PlateNo);
                }
                Reg_Car_Name.setText(ResultBean.FrontInfo.Owner);
                RegStore.PutString("CarName", ResultBean.FrontInfo.Owner);

                RegStore.PutString("CarAddress", ResultBean.FrontInfo.Address);

                Reg_Car_RegDate_TV.setText(ResultBean.FrontInfo.RegisterDate + " >");
                RegStore.PutString("CarRegDate", ResultBean.FrontInfo.RegisterDate);
                RegStore.PutString("IssueDate", ResultBean.FrontInfo.IssueDate);
                Reg_Car_VIN_No.setText(ResultBean.FrontInfo.Vin);
                RegStore.PutString("VIN", ResultBean.FrontInfo.Vin);

                Reg_Car_Info.setVisibility(View.VISIBLE);

                // The model is stored whole and split into two parts only at submit time.
                RegStore.PutString("Model", ResultBean.FrontInfo.Model);

                RegStore.PutString("VehicleType", ResultBean.FrontInfo.VehicleType);
                RegStore.PutString("EngineId", ResultBean.FrontInfo.EngineNo);
                RegStore.PutString("LicenseStamp", ResultBean.FrontInfo.Seal);
                RegStore.PutString("IssueDate", ResultBean.FrontInfo.IssueDate);
                RegStore.PutString("UseCharacter", ResultBean.FrontInfo.UseCharacter);

                // Every capture of this photo uses the same file name. Glide's memory and disk
                // caches are therefore cleared and skipped so the new file is shown instead of a
                // cached older image.
                Glide.with(this).clear(Reg_XingCheZheng1);
                Glide.with(this)
                        .load(Uri.fromFile(new File(getFilesDir().getPath() + "/" + RandomStr + "XCZ1.png")))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(Reg_XingCheZheng1.GetImageView());

                // Without back-side data, the seat count defaults to 5 and the weight and size
                // values are stored empty. This keeps values from an earlier back-side reading
                // from being submitted.
                if (ResultBean.BackInfo != null) {
                    Reg_Car_Carry.setText(ResultBean.BackInfo.AllowNum);

                    RegStore.PutString("CarCarry", ResultBean.BackInfo.AllowNum);

                    RegStore.PutString("TotalWeight", ResultBean.BackInfo.TotalMass);
                    RegStore.PutString("Dimensions", ResultBean.BackInfo.ExternalSize);
                    RegStore.PutString("CurbWeight", ResultBean.BackInfo.CurbWeight);
                } else {
                    Reg_Car_Carry.setText("5");

                    RegStore.PutString("CarCarry", "5");

                    RegStore.PutString("TotalWeight", "");
                    RegStore.PutString("Dimensions", "");
                    RegStore.PutString("CurbWeight", "");
                }
            } else {

                if (OcrType == 5) {
                    // The plate shown at capture time becomes the car photo's plate in the submit
                    // comparison.
                    CarPhotoVehicleNo = Reg_Car_Num.getText().toString();
                    RegStore.PutString("CarPhotoVehicleNo", Reg_Car_Num.getText().toString());


                    Glide.with(this).clear(Reg_Car_Photo);
                    Glide.with(this)
                            .load(Uri.fromFile(new File(getFilesDir().getPath() + "/" + RandomStr + "CAR.png")))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(Reg_Car_Photo.GetImageView());
                } else if (OcrType == 6) {
                    Glide.with(this).clear(Reg_ZiGeZheng);
                    Glide.with(this)
                            .load(Uri.fromFile(new File(getFilesDir().getPath() + "/" + RandomStr + "ZGZ.png")))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(Reg_ZiGeZheng.GetImageView());
                } else if (OcrType == 7) {
                    Glide.with(this).clear(Reg_YunShuZheng);
                    Glide.with(this)
                            .load(Uri.fromFile(new File(getFilesDir().getPath() + "/" + RandomStr + "YSZ.png")))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(Reg_YunShuZheng.GetImageView());
                }
            }
        } else if (requestCode == 1234) {
            // The returned name replaces the prompt text and is persisted, so it is restored on
            // the next STS reply and passes the submit check.
            if (null == data) return;
            String Select = data.getStringExtra("Select");
            Reg_CompanyName.setText(Select);
            RegStore.PutString("CompanyName", Select);
        }
    }

    /**
     * Routes replies by request tag. what 200 carries a body; any other value only hides the
     * loading indicator.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String result = bundle.getString("content");
                hideLoading();

                if ("driver/GetCompanyList".equals(method)) {
                    // Parsed here for the company picker opened from the company row.
                    CLB = gson.fromJson(result, CompanyListBean.class);
                } else if ("driver/GetOSSSTS".equals(method)) {
                    STSBean bean = gson.fromJson(result, STSBean.class);
                    String AccessKeyId = bean.id;
                    String AccessKeySecret = bean.secret;
                    String SecurityToken = bean.token;
                    // Builds credentials from the temporary id, secret and token. The
                    // driver.oss.endpoint system property overrides the endpoint, and otherwise
                    // the built-in default is used.
                    OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, AccessKeySecret, SecurityToken);
                    oss = new OSSClient(getApplicationContext(), System.getProperty("driver.oss.endpoint", "https://oss-cn-qingdao.aliyuncs.com"), credentialProvider);


                    String IMG_STORE = getFilesDir() + "/ocr";
                    // mkdirs returns false without error when the folder already exists, so
                    // repeated replies are harmless.
                    new File(IMG_STORE).mkdirs();

                    // The company list is requested only after credentials arrive, so CLB stays
                    // null until this second reply.
                    HttpFactory.GetCompanyList(DriverState.orgid, CarModify.this);

                    // The store name includes the phone, so each driver keeps separate saved
                    // details on the same device.
                    RegStore = new LocalSetting(CarModify.this, DriverState.phone + "RegInfo");
                    String RegCompanyName = RegStore.GetString("CompanyName");
                    XingCheZhengVehicleNo = RegStore.GetString("XingCheZhengVehicleNo");
                    CarPhotoVehicleNo = RegStore.GetString("CarPhotoVehicleNo");
                    if (RegCompanyName.length() > 0) {
                        Reg_CompanyName.setText(RegCompanyName);
                    }
                    // The prefix is created once and reused, because the photo file names and the
                    // restore paths below depend on it.
                    RandomStr = RegStore.GetString("RandomStr");
                    if (RandomStr.length() == 0) {
                        // nextInt(8999) + 1000 yields 1000 to 9998, which is appended to the
                        // millisecond time. For example, a time of 123456 with a draw of 4321
                        // gives "1234564321".
                        int math = new Random().nextInt(8999) + 1000;
                        RandomStr = "" + new Date().getTime() + math;
                        RegStore.PutString("RandomStr", RandomStr);
                    }

                    // Form fields and the licence image are restored only when a licence photo key
                    // is saved. Within that, the plate needs at least seven characters and the VIN
                    // exactly seventeen to be restored.
                    if (RegStore.GetString("XCZ1").length() > 0) {
                        String carnum = RegStore.GetString("CarNum");
                        if (carnum.length() >= 7) {
                            Reg_Car_Num.setText(carnum);
                        }

                        Reg_Car_Name.setText(RegStore.GetString("CarName"));

                        Reg_Car_RegDate_TV.setText(RegStore.GetString("CarRegDate") + " >");
                        String VIN = RegStore.GetString("VIN");

                        if (VIN.length() == 17) {
                            Reg_Car_VIN_No.setText(VIN);
                        }

                        Reg_Car_Carry.setText(RegStore.GetString("CarCarry"));

                        Reg_Car_Info.setVisibility(View.VISIBLE);
                        Glide.with(CarModify.this)
                                .load(Uri.fromFile(new File(getFilesDir(), "/" + RandomStr + "XCZ1.png")))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(Reg_XingCheZheng1.GetImageView());
                    }

                    // Listeners are attached only here, so a photo capture cannot start before
                    // RegStore and RandomStr exist.
                    Reg_XingCheZheng1.setListener(new ImageSettleView.OnViewClickListener() {
                        @Override
                        public void goORC() {
                            GOOCR(3);
                        }
                    });
                    // Each saved photo key causes its image to be reloaded, with caching skipped
                    // for the same reason as after a capture.
                    if (RegStore.GetString("CAR").length() > 0) {
                        Glide.with(CarModify.this)
                                .load(Uri.fromFile(new File(getFilesDir(), "/" + RandomStr + "CAR.png")))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(Reg_Car_Photo.GetImageView());
                    }
                    Reg_Car_Photo.setListener(new ImageSettleView.OnViewClickListener() {
                        @Override
                        public void goORC() {
                            GOOCR(5);
                        }
                    });
                    if (RegStore.GetString("ZGZ").length() > 0) {
                        Glide.with(CarModify.this)
                                .load(Uri.fromFile(new File(getFilesDir(), "/" + RandomStr + "ZGZ.png")))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(Reg_ZiGeZheng.GetImageView());
                    }
                    Reg_ZiGeZheng.setListener(new ImageSettleView.OnViewClickListener() {
                        @Override
                        public void goORC() {
                            GOOCR(6);
                        }
                    });
                    Reg_YunShuZheng = findViewById(R.id.Reg_YunShuZheng);
                    if (RegStore.GetString("YSZ").length() > 0) {
                        Glide.with(CarModify.this)
                                .load(Uri.fromFile(new File(getFilesDir(), "/" + RandomStr + "YSZ.png")))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(Reg_YunShuZheng.GetImageView());
                    }
                    Reg_YunShuZheng.setListener(new ImageSettleView.OnViewClickListener() {
                        @Override
                        public void goORC() {
                            GOOCR(7);
                        }
                    });


                    // 让公司栏获取焦点
                    Reg_Company.setFocusable(true);
                    Reg_Company.setFocusableInTouchMode(true);
                    Reg_Company.requestFocus();
                } else if ("d/ModifyVehicleInfo".equals(method)) {
                    UnionResultBean GM = gson.fromJson(result, UnionResultBean.class);
                    ShowToast(GM.msg);
                    // On failure the server message has already been shown and the form stays open
                    // for correction.
                    if (GM.result) {
                        Intent intent = new Intent();
                        intent.putExtra("Close", true);
                        // Result code 1 with Close set to true tells the calling screen the change
                        // succeeded.
                        setResult(1, intent);

                        // The application's cached driver state takes the new plate, so later
                        // reads of GetDriverState see it without a new request.
                        DriverStateBean bean = APP.GetDriverState();
                        bean.vehicleno = Reg_Car_Num.getText().toString();
                        APP.SetDriverStateBean(bean);

                        finish();
                    }
                }
            } else {
                hideLoading();
            }
        }
    }

}
