/*
 * Runs the driver registration form. onCreate reads the account, region and organisation, loads or
 * creates the per-phone RandomStr, wires the six photo slots only when OCR is on, and asks for the
 * company list. A slot tap goes through GOOCR, which checks the camera permission, records OcrType
 * and opens OCRTakePhoto. onActivityResult uses that saved OcrType to decide which fields the
 * OCRResultBean fills and which local file is previewed. Submit checks the photos (OCR only), then
 * the fields, and sends everything together with the photo keys that OCRTakePhoto saved in
 * RegStore. MyHandler keeps the company list and handles the registration reply.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.CompanyListBean;
import com.Dalrevex.Driver.Bean.DriverRegBean;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.OCRResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.ImageView.ImageSettleView;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Registration form, opened by RegGetReady with the account, region and organisation. When the
 * organisation asks for OCR ("OCR" = 1) each document is photographed through OCRTakePhoto and the
 * form is filled from what it reads; otherwise the driver types the fields and no photos are
 * taken. The form goes to driver/DriverReg, and a true reply opens RegSuccess.
 */
public class OCRReg extends BaseActivity {
    private MyHandler handler = new MyHandler();
    private Gson gson = new Gson();
    private DriverAPP APP;
    private LocalSetting RegStore;
    /**
     * Stays the same across visits for one phone, so photo files and keys saved earlier keep their
     * names.
     */
    private String RandomStr;

    public String PhoneNumber, PassWord, Province, City, District, ADCode, OrgName, OrgType;
    public long OrgID;
    public int OCREnable;

    private LinearLayout OCRReg_Photos;
    private ImageSettleView OCRReg_SFZ, OCRReg_JSZ, OCRReg_XCZ, OCRReg_CAR, OCRReg_ZGZ, OCRReg_YSZ;
    private EditText OCRReg_Name, OCRReg_IdNo, OCRReg_ValidDate, OCRReg_DriverType, OCRReg_FirstIssue;
    private EditText OCRReg_CarNum, OCRReg_Owner, OCRReg_Seats, OCRReg_VIN, OCRReg_CarRegDate;
    private RadioGroup OCRReg_Gender;
    private RadioButton OCRReg_Male, OCRReg_Female;
    private TextView OCRReg_Company, OCRReg_SubMit;

    /**
     * Company list from GetCompanyList. It is null until the reply arrives, and the company picker
     * opens only while it holds a non-empty list.
     */
    public CompanyListBean CLB;
    /**
     * Mode of the latest photo request, which onActivityResult uses to route the returned data. It
     * is set before OCRTakePhoto starts and not changed while that screen is open.
     */
    public int OcrType = 0;
    /**
     * Plates recorded from the licence reading and at the time of the vehicle photo. With OCR on,
     * submit requires both to equal the typed plate.
     */
    private String XingCheZhengVehicleNo = "", CarPhotoVehicleNo = "";

    // Values read by OCR that the form does not show; they are sent as read.
    private String BirthDay = "", Nation = "", Address = "", LicenseOn = "", LicenseOff = "";
    private String CarModel = "", VehicleType = "", CarAddress = "", EngineId = "", IssueDate = "";
    private String UseCharacter = "", LicenseStamp = "", Total = "", Dimens = "", Curb = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocrreg);
        APP = DriverAPP.getInstance();
        Intent intent = getIntent();
        PhoneNumber = intent.getStringExtra("PhoneNumber");
        PassWord = intent.getStringExtra("PassWord");
        Province = intent.getStringExtra("Province");
        City = intent.getStringExtra("City");
        District = intent.getStringExtra("District");
        ADCode = intent.getStringExtra("Code");
        OrgName = intent.getStringExtra("OrgName");
        OrgID = intent.getLongExtra("OrgID", 0);
        OrgType = intent.getStringExtra("OrgType");
        OCREnable = intent.getIntExtra("OCR", 0);

        ((TextView) findViewById(R.id.OCRReg_Region)).setText(Province + " " + City + " " + District + "  " + (OrgName == null ? "" : OrgName));

        OCRReg_Photos = findViewById(R.id.OCRReg_Photos);
        OCRReg_SFZ = findViewById(R.id.OCRReg_SFZ);
        OCRReg_JSZ = findViewById(R.id.OCRReg_JSZ);
        OCRReg_XCZ = findViewById(R.id.OCRReg_XCZ);
        OCRReg_CAR = findViewById(R.id.OCRReg_CAR);
        OCRReg_ZGZ = findViewById(R.id.OCRReg_ZGZ);
        OCRReg_YSZ = findViewById(R.id.OCRReg_YSZ);

        OCRReg_Name = findViewById(R.id.OCRReg_Name);
        OCRReg_Gender = findViewById(R.id.OCRReg_Gender);
        OCRReg_Male = findViewById(R.id.OCRReg_Male);
        OCRReg_Female = findViewById(R.id.OCRReg_Female);
        OCRReg_IdNo = findViewById(R.id.OCRReg_IdNo);
        OCRReg_ValidDate = findViewById(R.id.OCRReg_ValidDate);
        OCRReg_DriverType = findViewById(R.id.OCRReg_DriverType);
        OCRReg_FirstIssue = findViewById(R.id.OCRReg_FirstIssue);
        OCRReg_CarNum = findViewById(R.id.OCRReg_CarNum);
        OCRReg_Owner = findViewById(R.id.OCRReg_Owner);
        OCRReg_Seats = findViewById(R.id.OCRReg_Seats);
        OCRReg_VIN = findViewById(R.id.OCRReg_VIN);
        OCRReg_CarRegDate = findViewById(R.id.OCRReg_CarRegDate);

        OCRReg_Company = findViewById(R.id.OCRReg_Company);
        OCRReg_Company.setText(OrgName);
        findViewById(R.id.OCRReg_Company_LL).setOnClickListener(this);
        OCRReg_SubMit = findViewById(R.id.OCRReg_SubMit);
        OCRReg_SubMit.setOnClickListener(this);

        // OCRTakePhoto names its files and OSS keys after RandomStr from this store, so it is
        // created once per phone and kept, as CarModify does.
        RegStore = new LocalSetting(this, PhoneNumber + "RegInfo");
        RandomStr = RegStore.GetString("RandomStr");
        if (RandomStr.length() == 0) {
            // nextInt(8999) + 1000 gives 1000 to 9998, and those four digits are appended to the
            // millisecond time. For example, a time of 123 and a draw of 4321 give "1234321".
            int math = new Random().nextInt(8999) + 1000;
            RandomStr = "" + new Date().getTime() + math;
            RegStore.PutString("RandomStr", RandomStr);
        }

        // Without OCR the photo area is hidden and no slot gets a listener, so no camera step can
        // be reached.
        if (OCREnable == 1) {
            OCRReg_Photos.setVisibility(View.VISIBLE);
            // Each slot passes its own mode number. The same number picks the branch in
            // onActivityResult and the preview file name.
            OCRReg_SFZ.setListener(new ImageSettleView.OnViewClickListener() {
                @Override
                public void goORC() {
                    GOOCR(0);
                }
            });
            OCRReg_JSZ.setListener(new ImageSettleView.OnViewClickListener() {
                @Override
                public void goORC() {
                    GOOCR(2);
                }
            });
            OCRReg_XCZ.setListener(new ImageSettleView.OnViewClickListener() {
                @Override
                public void goORC() {
                    GOOCR(3);
                }
            });
            OCRReg_CAR.setListener(new ImageSettleView.OnViewClickListener() {
                @Override
                public void goORC() {
                    GOOCR(5);
                }
            });
            OCRReg_ZGZ.setListener(new ImageSettleView.OnViewClickListener() {
                @Override
                public void goORC() {
                    GOOCR(6);
                }
            });
            OCRReg_YSZ.setListener(new ImageSettleView.OnViewClickListener() {
                @Override
                public void goORC() {
                    GOOCR(7);
                }
            });
        } else {
            OCRReg_Photos.setVisibility(View.GONE);
        }

        // The reply fills CLB, and the company picker depends on it.
        HttpFactory.GetCompanyList(OrgID, this);
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    public void GOOCR(int type) {
        // The same permission flow as face login, except that the granted callback calls GOOCR
        // again with the same type, which then passes this check.
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            Show2BtnDialog("相机权限将用于证件识别、人脸核身等应用场景，是否开启相机权限？", "取消", "确定", new OnButtonClickListener() {
                @Override
                public void onOKClick() {
                    XXPermissions.with(OCRReg.this)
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
        // The vehicle photo is checked against the plate, so the plate has to be known first.
        if (OcrType == 5 && OCRReg_CarNum.getText().toString().length() < 7) {
            ShowToast("行车证未识别，请确认！");
            return;
        }
        Intent intent = new Intent(this, OCRTakePhoto.class);
        intent.putExtra("code", ADCode);
        intent.putExtra("mode", OcrType);
        intent.putExtra("phone", PhoneNumber);
        // The typed plate is sent along; for mode 5 the check above ensures it has at least 7
        // characters.
        intent.putExtra("vehicle", OCRReg_CarNum.getText().toString());
        // Request code 10001 routes the result to the OCR branch of onActivityResult.
        startActivityForResult(intent, 10001);
    }

    private void ShowPhoto(ImageSettleView view, String name) {
        // The image view is cleared and the load skips the memory and disk caches. A retake writes
        // to the same file name, and a cached copy would still show the old photo.
        Glide.with(this).clear(view.GetImageView());
        Glide.with(this)
                .load(Uri.fromFile(new File(getFilesDir().getPath() + "/" + RandomStr + name)))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view.GetImageView());
    }

    /**
     * Turns missing OCR fields into "", so the form and the request get empty text instead of
     * "null".
     */
    private static String NotNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            // No data means the photo screen returned nothing, so the form is left as it was.
            if (data == null) return;
            OCRResultBean ResultBean = (OCRResultBean) data.getSerializableExtra("data");
            if (OcrType == 0) {
                OCRReg_Name.setText(NotNull(ResultBean.Name));
                // Any other Sex value, including null, checks the male button, so a gender is
                // always selected after this reading.
                if ("女".equals(ResultBean.Sex)) {
                    OCRReg_Female.setChecked(true);
                } else {
                    OCRReg_Male.setChecked(true);
                }
                OCRReg_IdNo.setText(NotNull(ResultBean.IdNum));
                OCRReg_ValidDate.setText(NotNull(ResultBean.ValidDate));
                BirthDay = NotNull(ResultBean.Birth);
                Nation = NotNull(ResultBean.Nation);
                Address = NotNull(ResultBean.Address);
                ShowPhoto(OCRReg_SFZ, "SFZ1.png");
            } else if (OcrType == 2) {
                OCRReg_DriverType.setText(NotNull(ResultBean.Class));
                OCRReg_FirstIssue.setText(NotNull(ResultBean.DateOfFirstIssue));
                LicenseOn = NotNull(ResultBean.StartDate);
                LicenseOff = NotNull(ResultBean.EndDate);
                ShowPhoto(OCRReg_JSZ, "JSZ.png");
            } else if (OcrType == 3) {
                OCRResultBean.TextVehileFront front = ResultBean.FrontInfo;
                // A plate shorter than 7 characters is ignored, and the field and
                // XingCheZhengVehicleNo keep their earlier values.
                if (front.PlateNo != null && front.PlateNo.length() >= 7) {
                    OCRReg_CarNum.setText(front.PlateNo);
                    XingCheZhengVehicleNo = front.PlateNo;
                }
                OCRReg_Owner.setText(NotNull(front.Owner));
                OCRReg_VIN.setText(NotNull(front.Vin));
                OCRReg_CarRegDate.setText(NotNull(front.RegisterDate));
                CarModel = NotNull(front.Model);
                VehicleType = NotNull(front.VehicleType);
                CarAddress = NotNull(front.Address);
                EngineId = NotNull(front.EngineNo);
                IssueDate = NotNull(front.IssueDate);
                UseCharacter = NotNull(front.UseCharacter);
                LicenseStamp = NotNull(front.Seal);
                // Without the back side, seats default to "5" and the values read from the back
                // are blanked.
                if (ResultBean.BackInfo != null) {
                    OCRReg_Seats.setText(NotNull(ResultBean.BackInfo.AllowNum));
                    Total = NotNull(ResultBean.BackInfo.TotalMass);
                    Dimens = NotNull(ResultBean.BackInfo.ExternalSize);
                    Curb = NotNull(ResultBean.BackInfo.CurbWeight);
                } else {
                    OCRReg_Seats.setText("5");
                    Total = "";
                    Dimens = "";
                    Curb = "";
                }
                ShowPhoto(OCRReg_XCZ, "XCZ1.png");
            } else if (OcrType == 5) {
                // Records the plate as it was when the vehicle photo was taken. If the plate is
                // edited afterwards, submit refuses until the photo is taken again.
                CarPhotoVehicleNo = OCRReg_CarNum.getText().toString();
                ShowPhoto(OCRReg_CAR, "CAR.png");
            } else if (OcrType == 6) {
                ShowPhoto(OCRReg_ZGZ, "ZGZ.png");
            } else if (OcrType == 7) {
                ShowPhoto(OCRReg_YSZ, "YSZ.png");
            }
        } else if (requestCode == 1234) {
            if (data == null) return;
            // "Select" carries the chosen company name. Only the displayed text changes, and OrgID
            // stays as received.
            OCRReg_Company.setText(data.getStringExtra("Select"));
        }
    }

    /**
     * Splits a combined brand-and-model string as CarModify does: type 1 keeps the Chinese part,
     * type 2 the letters and digits.
     */
    public String GetBrandOrModel(String str, int type) {
        // For example, "星光牌AB12" gives "星光牌" for type 1, because the letters-then-digits run is
        // removed, and "AB12" for type 2, because the Chinese run is removed. Any other type
        // returns the input unchanged.
        String result = str;
        if (type == 1) {
            result = result.replaceAll("[a-zA-Z]*\\d*-*", "");
        } else if (type == 2) {
            result = result.replaceAll("[\\u4e00-\\u9fa5]+|zhi\\d+", "");
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.OCRReg_Company_LL) {
            // The tap does nothing until the company list has loaded with a true result and at
            // least one entry.
            if (CLB != null && CLB.result && CLB.list != null && CLB.list.size() > 0) {
                Intent intent = new Intent(this, CompanySelect.class);
                intent.putExtra("bean", CLB);
                startActivityForResult(intent, 1234);
            }
        } else if (id == R.id.OCRReg_SubMit) {
            // Each isSetedImage check stops at the first slot without an image, so the toasts come
            // in slot order.
            if (OCREnable == 1) {
                if (!OCRReg_SFZ.isSetedImage()) {
                    ShowToast("请拍照并上传身份证！");
                    return;
                }
                if (!OCRReg_JSZ.isSetedImage()) {
                    ShowToast("请拍照并上传驾驶证！");
                    return;
                }
                if (!OCRReg_XCZ.isSetedImage()) {
                    ShowToast("请拍照并上传行车证！");
                    return;
                }
                if (!OCRReg_CAR.isSetedImage()) {
                    ShowToast("请拍照并上传车辆照片！");
                    return;
                }
                if (!OCRReg_ZGZ.isSetedImage()) {
                    ShowToast("请拍照并上传从业资格证照片！");
                    return;
                }
                if (!OCRReg_YSZ.isSetedImage()) {
                    ShowToast("请拍照并上传道路运输证照片！");
                    return;
                }
            }
            if (OCRReg_Name.getText().toString().trim().length() == 0) {
                ShowToast("请填写姓名！");
                return;
            }
            if (OCRReg_Gender.getCheckedRadioButtonId() == -1) {
                ShowToast("请选择性别！");
                return;
            }
            // Only the length, exactly 18, is checked and not the characters.
            if (OCRReg_IdNo.getText().toString().trim().length() != 18) {
                ShowToast("请输入正确的身份证号码！");
                return;
            }
            if (OCRReg_DriverType.getText().toString().trim().length() == 0) {
                ShowToast("请填写准驾车型！");
                return;
            }
            String Num = OCRReg_CarNum.getText().toString().trim();
            // Seven characters is the same minimum that GOOCR and the licence reading use.
            if (Num.length() < 7) {
                ShowToast("请输入正确的牌照号码！");
                return;
            }
            // With OCR the typed plate has to match the licence and the vehicle photo.
            if (OCREnable == 1 && (!Num.equals(XingCheZhengVehicleNo) || !Num.equals(CarPhotoVehicleNo))) {
                ShowToast("牌照号码与证件照中的牌照号码不符！");
                return;
            }
            if (OCRReg_Owner.getText().toString().trim().length() == 0) {
                ShowToast("请填写车辆所有人!");
                return;
            }
            if (OCRReg_Seats.getText().toString().trim().length() == 0) {
                ShowToast("请填写核定载人数!");
                return;
            }
            if (OCRReg_VIN.getText().toString().trim().length() == 0) {
                ShowToast("请填写正确的车辆识别代码（VIN)!");
                return;
            }
            // The earlier check ensures a button is selected; anything other than the female
            // button counts as male.
            String Gender = OCRReg_Gender.getCheckedRadioButtonId() == R.id.OCRReg_Female ? "女" : "男";
            LocationBean loc = APP.GetLocation();
            // With no location known yet, 0.0 and 0.0 are sent.
            double lng = loc == null ? 0.0 : loc.getLongitude();
            double lat = loc == null ? 0.0 : loc.getLatitude();
            // Photo keys are those OCRTakePhoto stored; without OCR no photo is sent.
            boolean photos = OCREnable == 1;
            showLoading();
            // Disabled until the registration reply or a failure turns it back on, so the form is
            // not sent twice.
            OCRReg_SubMit.setEnabled(false);
            // Address is passed twice, and brand and model are both split from the one CarModel
            // string. Without OCR, the values that only OCR fills go as their initial "".
            HttpFactory.DriverReg(OCRReg_Company.getText().toString(), OrgID, OrgType, ADCode,
                    OCRReg_Name.getText().toString().trim(), PhoneNumber, Gender, BirthDay, Nation,
                    Address, Address, OCRReg_ValidDate.getText().toString().trim(),
                    OCRReg_IdNo.getText().toString().trim(), OCRReg_DriverType.getText().toString().trim(),
                    OCRReg_FirstIssue.getText().toString().trim(), LicenseOn, LicenseOff,
                    Num, OCRReg_Seats.getText().toString().replace(" ", "").replace("人", ""),
                    GetBrandOrModel(CarModel, 1), GetBrandOrModel(CarModel, 2), VehicleType,
                    OCRReg_Owner.getText().toString().trim(), CarAddress, EngineId,
                    OCRReg_VIN.getText().toString().trim(), OCRReg_CarRegDate.getText().toString().trim(),
                    IssueDate, UseCharacter,
                    photos ? RegStore.GetString("SFZ") : "", photos ? RegStore.GetString("SFZ2") : "",
                    photos ? RegStore.GetString("SFZHead") : "", photos ? RegStore.GetString("JSZ") : "",
                    photos ? RegStore.GetString("XCZ1") : "", photos ? RegStore.GetString("XCZ2") : "",
                    photos ? RegStore.GetString("CAR") : "", photos ? RegStore.GetString("ZGZ") : "",
                    photos ? RegStore.GetString("YSZ") : "", "", LicenseStamp, Total, Dimens, Curb,
                    lng, lat, this);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("method", (String) call.request().tag());
        if (response.isSuccessful()) {
            message.what = 200;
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
            // The method is read before the branch, so failure messages can be matched by tag as
            // well.
            Bundle bundle = msg.getData();
            String method = bundle.getString("method");
            if (msg.what == 200) {
                String content = bundle.getString("content");
                if ("driver/GetCompanyList".equals(method)) {
                    // Stored without any message; only the company picker reads it.
                    CLB = gson.fromJson(content, CompanyListBean.class);
                } else if ("driver/DriverReg".equals(method)) {
                    hideLoading();
                    OCRReg_SubMit.setEnabled(true);
                    DriverRegBean bean = gson.fromJson(content, DriverRegBean.class);
                    if (bean.result) {
                        Intent intent = new Intent(OCRReg.this, RegSuccess.class);
                        intent.putExtra("PhoneNumber", PhoneNumber);
                        intent.putExtra("PassWord", PassWord);
                        startActivity(intent);
                        finish();
                    } else {
                        // A null or empty failmsg falls back to a general message.
                        ShowToast(bean.failmsg == null || bean.failmsg.isEmpty() ? "提交失败，请重试！" : bean.failmsg);
                    }
                }
            } else if (msg.what == 500) {
                // Only registration failures are reported. A failed company-list request leaves
                // CLB null, and the picker does nothing.
                if ("driver/DriverReg".equals(method)) {
                    hideLoading();
                    OCRReg_SubMit.setEnabled(true);
                    ShowToast("网络连接失败，请重试！");
                }
            }
        }
    }
}
