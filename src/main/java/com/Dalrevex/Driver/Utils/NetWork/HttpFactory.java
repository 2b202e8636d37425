/*
 * Builds the request bodies for the driver app's server calls and sends each one without waiting
 * for a reply. Most public methods put their arguments into a Gson JSON object, and sometimes
 * device or DriverAPP state as well; deleteQRCode and MeterSettle use fastjson2 instead. The
 * serialized text and a route go to StartRequest, which POSTs them to the base URL plus the route
 * with the current token in a header. uploadQRCode goes through UploadFile as a multipart form
 * instead. Results reach callers only through the okhttp3 Callback they pass in, and the only
 * state the class holds is the base URL.
 */
package com.Dalrevex.Driver.Utils.NetWork;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.NCBean;
import com.alibaba.fastjson2.JSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Static-only collection of request builders. Each method puts its arguments into a JSON object
 * under fixed keys and hands it to StartRequest with a route, and the private constructor stops
 * instantiation.
 */
public final class HttpFactory {

    /******************************************其他接口****************************************/

    //接单
    public static void RobOrder(String serial, double lng, double lat, int integral, int resend, int PoiOrderSum, String poi, String aoi, String district, String adcode,long isassign, Callback callback) {
        // The lng and lat values go out as JSON numbers and isassign as a long. PoiOrderSum is
        // sent under the key pordersum, so the key names in the body do not always match the
        // parameter names.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serial", serial);
        jsonObject.addProperty("lng", lng);
        jsonObject.addProperty("lat", lat);
        jsonObject.addProperty("integral", integral);
        jsonObject.addProperty("resend", resend);
        jsonObject.addProperty("poi", "");
        jsonObject.addProperty("aoi", "");
        jsonObject.addProperty("pordersum", PoiOrderSum);
        jsonObject.addProperty("district", district);
        jsonObject.addProperty("adcode", adcode);
        jsonObject.addProperty("isassign", isassign);
        // The route has no leading slash and is appended directly to the base URL inside
        // StartRequest. The method returns at once, and the server's answer arrives later through
        // callback.
        StartRequest("order/robv2", callback, jsonObject.toString());
    }

    //准备接单【检测接单距离】，参数为完整的请求体
    public static void PrepareRob(String json, Callback callback) {
        // The json text is posted exactly as given. The caller must supply a complete and valid
        // JSON body, because nothing here parses it, checks it or adds fields to it.
        StartRequest("order/preparerob", callback, json);
    }

    //获取未完成单
    public static void GetUnFinishOrder(String serial, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serial", serial);
        // A null serial is stored as JSON null rather than dropped, so the serial key is still
        // present in the posted body.
        StartRequest("order/getorder", callback, jsonObject.toString());
    }

    //获取遗漏单
    public static void GetMissedOrder(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The body is a constant one-key object, and no caller input reaches it. Only the route
        // tells the server which operation is meant.
        jsonObject.addProperty("a", "a");
        StartRequest("order/getmissedorder", callback, jsonObject.toString());
    }

    /******************************************考勤签到****************************************/
    //获取指定范围内的车辆
    public static void GetNearByTaxisByBound(String topleft, String bottomright, Callback callback) {
        // Both corner strings are forwarded unchanged under topleft and bottomright. Nothing here
        // parses them or checks their order, so they must already be in the format the route
        // expects.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("topleft", topleft);
        jsonObject.addProperty("bottomright", bottomright);
        StartRequest("d/getnearbytaxisbybound", callback, jsonObject.toString());
    }

    //获取附近的车辆
    public static void GetNearByTaxis(String center, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The center argument is sent under the key loc, the same key getOutRegionTaxis uses for
        // its own argument.
        jsonObject.addProperty("loc", center);
        StartRequest("d/getnearby", callback, jsonObject.toString());
    }

    //获取区域外车辆
    public static void getOutRegionTaxis(String loc, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("loc", loc);
        StartRequest("d/getouttaxis", callback, jsonObject.toString());
    }

    //开始上班
    public static void StartWork(int face, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // face is added as a JSON number, so a value such as 1 appears as the number 1 and not as
        // the string "1".
        jsonObject.addProperty("face", face);
        StartRequest("d/startwork", callback, jsonObject.toString());
    }

    //检测开始上班
    public static void CheckStartWork(String phone, String id, String vcode, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("id", id);
        // The vcode argument is sent under the key vehicleno, beside phone and id.
        jsonObject.addProperty("vehicleno", vcode);
        StartRequest("d/checkstartwork", callback, jsonObject.toString());
    }

    //停止上班
    public static void StopWork(String id, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        StartRequest("d/stopwork", callback, jsonObject.toString());
    }

    //号牌识别
    public static void VehiclePlateOCR(String url, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // Only the URL string is posted under imgurl; no image bytes are part of this request.
        jsonObject.addProperty("imgurl", url);
        StartRequest("driver/VehiclePlateOCR", callback, jsonObject.toString());
    }

    /******************************************数据执行****************************************/

    //订单操作
    public static void UploadOrderEvent(LocationBean loc, String serial, int event, int reason, String secretno, String subid, String poolkey, Callback callback) {
        // loc must be non-null. Its getters are called while the body is built, so a null loc
        // throws NullPointerException before StartRequest is reached and no request goes out.
        JsonObject jsonObject = new JsonObject();
        JsonObject jl = new JsonObject();
        jl.addProperty("lat", loc.getLatitude());
        jl.addProperty("lng", loc.getLongitude());
        jl.addProperty("accuracy", loc.getAccuracy());
        jl.addProperty("speed", loc.getSpeed());
        jl.addProperty("bearing", loc.getBearing());
        jl.addProperty("district", loc.getDistrict());
        jl.addProperty("adcode", loc.getAdcode());
        jl.addProperty("poiname", "");
        jl.addProperty("aoiname", "");
        jl.addProperty("time", loc.getTime());
        // The order state is read from the DriverAPP singleton at call time. The snapshot
        // therefore reflects the app at the moment of upload, not the moment loc was captured.
        DriverAPP app = DriverAPP.getInstance();
        jl.addProperty("working", app.GetStartOrder());
        // Booleans are turned into 1 or 0 so the server receives integers. For example, an open
        // order switch gives canroborder 1 and no current order bean gives hasorder 0. hasreturn
        // carries the return-order count unchanged.
        jl.addProperty("canroborder", app.GetOrderSwitch() ? 1 : 0);
        jl.addProperty("hasorder", app.hasOrderBean() ? 1 : 0);
        jl.addProperty("hasreturn", app.GetReturnOrderListCount());
        // The location block is nested as an object under loc, while serial, event, reason and the
        // other order fields sit at the top level beside it.
        jsonObject.add("loc", jl);
        jsonObject.addProperty("serial", serial);
        jsonObject.addProperty("event", event);
        jsonObject.addProperty("secretno", secretno);
        // The subid argument is sent under the key subsid.
        jsonObject.addProperty("subsid", subid);
        jsonObject.addProperty("poolkey", poolkey);
        jsonObject.addProperty("reason", reason);
        StartRequest("order/uploadorderevent", callback, jsonObject.toString());
    }

    //上传坐标
    public static void UpdateLocation(JsonArray array, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The array is serialized within this call by toString, so changes made to it after the
        // method returns do not alter the posted body.
        jsonObject.add("data", array);
        StartRequest("d/updatelocation", callback, jsonObject.toString());
    }

    //拉入客户黑名单
    public static void AddDriverBlack(String serial, String phone, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // serial and phone are the only two fields; RemoveDriverBlack sends the same pair on a
        // different route.
        jsonObject.addProperty("serial", serial);
        jsonObject.addProperty("phone", phone);
        StartRequest("order/adddriverblack", callback, jsonObject.toString());
    }

    /******************************************账户****************************************/

    private static String URL = System.getProperty("driver.api.url", "https://api.ridehail.example/");

    //检查更新
    public static void CheckAPPUpdate(Context context, String phone, long OrgID, String pw, long mode, Callback callback) {
        // The phone goes under phone, the password under p and the organisation id under o. mode
        // is sent as a long.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("p", pw);
        jsonObject.addProperty("o", OrgID);
        jsonObject.addProperty("mode", mode);

        try {
            PackageManager packageManager = context.getPackageManager();
            // The app looks up its own package by name to report the installed versionCode under
            // v.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            jsonObject.addProperty("v", versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the stack trace is printed and v is sent as 0. The
            // request therefore still goes out, unlike GetDriverState, which throws on the same
            // failure.
            e.printStackTrace();
            jsonObject.addProperty("v", 0);
        }

        StartRequest("driver/CheckAPPUpdate", callback, jsonObject.toString());
    }

    //获取公司信息
    public static void GetCompanyList(long id, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // id is a long and is sent as a JSON number.
        jsonObject.addProperty("id", id);
        StartRequest("driver/GetCompanyList", callback, jsonObject.toString());
    }

    //设置密码
    public static void DriverSetPassWord(String pw, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // pw is placed in the body as it is passed in, and nothing in this method hashes or
        // encodes it. The route is on the d/ prefix, unlike the login variant below, which uses
        // driver/.
        jsonObject.addProperty("pw", pw);
        StartRequest("d/DriverSetPassWord", callback, jsonObject.toString());
    }

    //设置登录密码
    public static void DriverLoginSetPassWord(String phone, String pw, boolean first, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("pw", pw);
        // first is a boolean, so it serializes as JSON true or false, not as 1 or 0 like the flags
        // in UploadOrderEvent.
        jsonObject.addProperty("first", first);
        StartRequest("driver/DriverLoginSetPassWord", callback, jsonObject.toString());
    }

    //密码登录
    public static void DriverPassWordLogin(String phone, String pw, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("pw", pw);
        StartRequest("driver/DriverPassWordLogin", callback, jsonObject.toString());
    }

    //获取安全码 ①
    public static void GetConfirmCode(String phone, Callback callback) {
        // The phone is the only field here, while the NC variants below add further values.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        StartRequest("driver/GetConfirmCode", callback, jsonObject.toString());
    }

    //获取安全码 滑动验证
    public static void GetConfirmCodeByNC(String phone, NCBean nc, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        // nc must be non-null. Its nc_token, sessionid, sig and scene fields go out under the keys
        // nc, se, si and sc.
        jsonObject.addProperty("nc", nc.nc_token);
        jsonObject.addProperty("se", nc.sessionid);
        jsonObject.addProperty("si", nc.sig);
        jsonObject.addProperty("sc", nc.scene);
        StartRequest("driver/GetConfirmCodeByNC", callback, jsonObject.toString());
    }

    //获取安全码 滑动验证V2
    public static void GetConfirmCodeByNCV2(String phone, String pw, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        // This variant sends the phone together with p, holding the pw argument, and carries no nc
        // fields.
        jsonObject.addProperty("p", pw);
        StartRequest("driver/GetConfirmCodeByNCV2", callback, jsonObject.toString());
    }

    //获取系统配置
    public static void GetSystemConfig(String phone, long OrgID, int r, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // Here the phone number is sent under p rather than phone, with the organisation id under
        // o and r as a number.
        jsonObject.addProperty("p", phone);
        jsonObject.addProperty("o", OrgID);
        jsonObject.addProperty("r", r);
        StartRequest("driver/GetSystemConfig", callback, jsonObject.toString());
    }

    /**
     * Returns the uppercase hex form of byteArray, two characters per byte, so a 20-byte SHA-1
     * digest gives 40 characters. An empty array gives an empty string, and a null array throws
     * NullPointerException when its length is read.
     */
    public static String byteArrayToHex(byte[] byteArray) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[byteArray.length * 2];
        int v;
        int j2 = 0;
        for (byte b : byteArray) {
            // Masking with 0xFF maps the signed byte into 0–255. Without it, byte -1 would shift
            // to a huge int and index outside hexArray. For byte -1, v becomes 255, giving F and
            // then F. For byte 10, v is 10, giving 0 and then A.
            v = b & 0xFF;
            // The high nibble is written first, so 0x3C produces 3 and then C, keeping the byte
            // order of the input.
            hexChars[j2++] = hexArray[v >>> 4];
            hexChars[j2++] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    //获取登录状态
    public static void GetDriverState(Context context, String phone, long OrgID, int r, String AppName, int AppNo, String Code, Callback callback) {
        // Phone, organisation and r use the same short keys p, o and r as GetSystemConfig. The app
        // version is passed in by the caller instead of being read from the package.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("p", phone);
        jsonObject.addProperty("o", OrgID);
        jsonObject.addProperty("r", r);
        // The SDK level is read from Build at call time, not passed in.
        jsonObject.addProperty("sdkint", Build.VERSION.SDK_INT);
        jsonObject.addProperty("VersionCode", AppNo);
        jsonObject.addProperty("VersionName", AppName);

        try {
            // 获取应用程序的签名信息
            PackageManager packageManager = context.getPackageManager();
            // The package is read together with its signing certificates so that one of them can
            // be hashed below.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            // 计算签名的 SHA-1 哈希值
            byte[] sha1 = null;
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // Only the first signing certificate is hashed. Its SHA-1 digest is then turned into
            // uppercase hex by byteArrayToHex and sent under s.
            md.update(signatures[0].toByteArray());
            sha1 = md.digest();

            jsonObject.addProperty("s", byteArrayToHex(sha1));

        } catch (PackageManager.NameNotFoundException e) {
            // Both failures are rethrown as unchecked exceptions. When the package lookup or the
            // digest fails, this method throws to its caller and sends nothing.
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        // The Param1 to Param4 values come from the DriverAPP singleton at call time, after the
        // signature step, so they are only read when that step succeeds.
        DriverAPP app = DriverAPP.getInstance();
        jsonObject.addProperty("Param1", app.GetFinishAble());
        jsonObject.addProperty("Param2", app.getCityCode());
        jsonObject.addProperty("Param3", app.getPackageInfo());
        jsonObject.addProperty("Param4", app.getState());//司机状态
        // The Code argument is sent under the key AndroidID.
        jsonObject.addProperty("AndroidID", Code);//唯一编号
        StartRequest("driver/GetDriverState", callback, jsonObject.toString());
    }

    //修改组织ID 行政区划代码
    public static void UpdateDriverOrgID(String phone, long OrgID, String Code, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("p", phone);
        // OrgID is sent under id here, not under o as in GetSystemConfig, and Code goes under
        // code.
        jsonObject.addProperty("id", OrgID);
        jsonObject.addProperty("code", Code);
        StartRequest("driver/UpdateDriverOrgID", callback, jsonObject.toString());
    }

    //获取人脸签名
    public static void GetFaceSign(String phone, String name, String id, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("p", phone);
        jsonObject.addProperty("name", name);
        // The id argument is sent under the key idNo, and the phone under p.
        jsonObject.addProperty("idNo", id);
        StartRequest("driver/getfacesign", callback, jsonObject.toString());
    }

    //获取ocr签名
    public static void GetOCRSign(String phone, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("p", phone);
        StartRequest("driver/getocrsign", callback, jsonObject.toString());
    }

    //获取人脸图片
    public static void GetFacePic(String orderNo, String path, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // orderNo and path are sent under the capitalized keys OrderNo and Path.
        jsonObject.addProperty("OrderNo", orderNo);
        jsonObject.addProperty("Path", path);
        StartRequest("driver/getfacepic", callback, jsonObject.toString());
    }

    //注册
    public static void DriverReg(String CompanyName, long OrgID, String OrgType, String ADCode, String DriverName, String DriverPhone, String DriverGender, String DriverBirthDay, String DriverNation, String DriverCensus, String DriverAddress, String DriverValidDate, String LicenseID, String DriverType, String GetDriverLicenseDate, String DriverLicenseOn, String DriverLicenseOff, String VehicleNo, String Seats, String Brand, String Model, String VehicleType, String OwnerName, String CarAddress, String EngineId, String VIN, String CarRegDate, String IssueDate, String UseCharacter, String SFZPath1, String SFZPath2, String SFZHead, String JSZPath, String XCZPath1, String XCZPath2, String CarPath, String ZGZPath, String YSZPath, String Face, String LicenseStamp, String Total, String Dimens, String Curb, double Longitude, double latitude, Callback callback) {
        // Each argument except callback is copied into one flat object, mostly under its own
        // parameter name. latitude is sent under Latitude, and gender and valid date are converted
        // below.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("CompanyName", CompanyName);
        jsonObject.addProperty("OrgID", OrgID);
        jsonObject.addProperty("OrgType", OrgType);
        jsonObject.addProperty("ADCode", ADCode);
        jsonObject.addProperty("DriverName", DriverName);
        jsonObject.addProperty("DriverPhone", DriverPhone);
        // Gender is reduced to a code. Only an exact match with the literal compared here gives
        // "1", and any other string, including an empty one, gives "2". A null DriverGender throws
        // NullPointerException and nothing is sent.
        jsonObject.addProperty("DriverGender", DriverGender.equals("男") ? "1" : "2");
        jsonObject.addProperty("DriverBirthDay", DriverBirthDay);
        jsonObject.addProperty("DriverNation", DriverNation);
        jsonObject.addProperty("DriverCensus", DriverCensus);
        jsonObject.addProperty("DriverAddress", DriverAddress);
        // Every dot is removed, so an input such as ab.cd.ef becomes abcdef. A null
        // DriverValidDate throws NullPointerException before the request is built.
        jsonObject.addProperty("DriverValidDate", DriverValidDate.replace(".", ""));//去掉日期中的点号
        jsonObject.addProperty("LicenseID", LicenseID);
        jsonObject.addProperty("DriverType", DriverType);
        jsonObject.addProperty("GetDriverLicenseDate", GetDriverLicenseDate);
        jsonObject.addProperty("DriverLicenseOn", DriverLicenseOn);
        jsonObject.addProperty("DriverLicenseOff", DriverLicenseOff);
        jsonObject.addProperty("VehicleNo", VehicleNo);
        jsonObject.addProperty("Seats", Seats);
        jsonObject.addProperty("Brand", Brand);
        jsonObject.addProperty("Model", Model);
        jsonObject.addProperty("VehicleType", VehicleType);
        jsonObject.addProperty("OwnerName", OwnerName);
        jsonObject.addProperty("CarAddress", CarAddress);
        jsonObject.addProperty("EngineId", EngineId);
        jsonObject.addProperty("VIN", VIN);
        jsonObject.addProperty("CarRegDate", CarRegDate);
        jsonObject.addProperty("IssueDate", IssueDate);
        jsonObject.addProperty("UseCharacter", UseCharacter);
        jsonObject.addProperty("SFZPath1", SFZPath1);
        jsonObject.addProperty("SFZPath2", SFZPath2);
        jsonObject.addProperty("SFZHead", SFZHead);
        jsonObject.addProperty("JSZPath", JSZPath);
        jsonObject.addProperty("XCZPath1", XCZPath1);
        jsonObject.addProperty("XCZPath2", XCZPath2);
        jsonObject.addProperty("CarPath", CarPath);
        jsonObject.addProperty("ZGZPath", ZGZPath);
        jsonObject.addProperty("YSZPath", YSZPath);
        jsonObject.addProperty("LicenseStamp", LicenseStamp);
        jsonObject.addProperty("Total", Total);
        jsonObject.addProperty("Dimens", Dimens);
        jsonObject.addProperty("Curb", Curb);
        jsonObject.addProperty("Face", Face);
        // The coordinates are added as JSON numbers, while every other registration field except
        // OrgID is a string.
        jsonObject.addProperty("Longitude", Longitude);
        jsonObject.addProperty("Latitude", latitude);
        StartRequest("driver/DriverReg", callback, jsonObject.toString());
    }

    //车辆信息更改
    public static void ModifyVehicleInfo(String CompanyName, String VehicleNo, String Seats, String Brand, String Model, String VehicleType, String OwnerName, String CarAddress, String EngineId, String VIN, String CarRegDate, String IssueDate, String UseCharacter, String XCZPath1, String XCZPath2, String CarPath, String ZGZPath, String YSZPath, String Total, String Dimens, String Curb, Callback callback) {
        // Only CompanyName and the vehicle fields are sent, each under its parameter name. No
        // driver identity field is in this body; beyond these fields, only the token header that
        // StartRequest adds goes with the request.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("CompanyName", CompanyName);
        jsonObject.addProperty("VehicleNo", VehicleNo);
        jsonObject.addProperty("Seats", Seats);
        jsonObject.addProperty("Brand", Brand);
        jsonObject.addProperty("Model", Model);
        jsonObject.addProperty("VehicleType", VehicleType);
        jsonObject.addProperty("OwnerName", OwnerName);
        jsonObject.addProperty("CarAddress", CarAddress);
        jsonObject.addProperty("EngineId", EngineId);
        jsonObject.addProperty("VIN", VIN);
        jsonObject.addProperty("CarRegDate", CarRegDate);
        jsonObject.addProperty("IssueDate", IssueDate);
        jsonObject.addProperty("UseCharacter", UseCharacter);
        jsonObject.addProperty("XCZPath1", XCZPath1);
        jsonObject.addProperty("XCZPath2", XCZPath2);
        jsonObject.addProperty("CarPath", CarPath);
        jsonObject.addProperty("ZGZPath", ZGZPath);
        jsonObject.addProperty("YSZPath", YSZPath);
        jsonObject.addProperty("Total", Total);
        jsonObject.addProperty("Dimens", Dimens);
        jsonObject.addProperty("Curb", Curb);
        StartRequest("d/ModifyVehicleInfo", callback, jsonObject.toString());
    }

    //腾讯OCR识别
    public static void OCRByTencent(String phone, int type, String path, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // type is sent under mode and path under url, beside phone.
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("mode", type);
        jsonObject.addProperty("url", path);
        StartRequest("driver/ocrbytencent", callback, jsonObject.toString());
    }

    //检测运政证是否可注册
    public static void CheckLicenseID(String licenseID, Long OrdID, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // OrdID is a boxed Long, so a null value becomes JSON null under orgid instead of
        // throwing.
        jsonObject.addProperty("id", licenseID);
        jsonObject.addProperty("orgid", OrdID);
        StartRequest("driver/CheckLicenseID", callback, jsonObject.toString());
    }

    //获取是否地区启用
    public static void GetDriverRegEnable(String district, String adcode, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // district is sent under city and adcode under code; the route name differs from the
        // method name.
        jsonObject.addProperty("city", district);
        jsonObject.addProperty("code", adcode);
        StartRequest("driver/GetDriverDistrict", callback, jsonObject.toString());
    }

    //获取司机注册或登录状态
    public static void GetDriverRegState(String phone, String did, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The phone is sent under p and did under d.
        jsonObject.addProperty("p", phone);
        jsonObject.addProperty("d", did);
        StartRequest("driver/GetDriverRegState", callback, jsonObject.toString());
    }

    //手机号进行唯一性,即司机是否已存在
    public static void CheckModifyPhone(String phone, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The phone is the only field; ModifyPhone below sends it again together with the id.
        jsonObject.addProperty("phone", phone);
        StartRequest("d/checkmodifyphone", callback, jsonObject.toString());
    }

    //修改手机号
    public static void ModifyPhone(String phone, String did, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("id", did);
        StartRequest("d/modifyphone", callback, jsonObject.toString());
    }

    //司机跨区
    public static void DriverRegion(long OrgID, String id, String vehicleNo, String DisName, String DisCode, int ptype, boolean mock, Callback callback) {
        // OrgID goes under orgid, DisName under name and DisCode under code.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("orgid", OrgID);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("vehicleno", vehicleNo);
        jsonObject.addProperty("name", DisName);
        jsonObject.addProperty("code", DisCode);
        jsonObject.addProperty("mode", ptype);
        // mock is turned into 1 or 0 so the server receives an integer, and ptype is sent under
        // mode.
        jsonObject.addProperty("mock", mock ? 1 : 0);

        StartRequest("d/driveroutregion", callback, jsonObject.toString());
    }

    //小镇信息上传
    public static void DriverTown(String vehicleno, String drivername, String code, String town, int ptype, Callback callback) {
        // ptype is sent under mode, as in DriverRegion; the other four strings keep lower-case
        // keys.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("vehicleno", vehicleno);
        jsonObject.addProperty("drivername", drivername);
        jsonObject.addProperty("code", code);
        jsonObject.addProperty("town", town);
        jsonObject.addProperty("mode", ptype);
        StartRequest("d/drivertown", callback, jsonObject.toString());
    }

    //冷启动广告
    public static void GetDriverStartAD(String phone, long orgID, Callback callback) {
        // GetDriverStartAD and GetADConfig build identical phone and orgid bodies and differ only
        // in route.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("orgid", orgID);

        StartRequest("driver/GetDriverStartAD", callback, jsonObject.toString());
    }

    //广告配置表
    public static void GetADConfig(String phone, long orgID, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("orgid", orgID);

        StartRequest("driver/GetADConfig", callback, jsonObject.toString());
    }

    //获取OSS STS凭证
    public static void GetOSSSTS(Callback callback) {
        // An empty object {} is posted, so the route and the token header are all that the request
        // carries.
        JsonObject jsonObject = new JsonObject();
        StartRequest("driver/GetOSSSTS", callback, jsonObject.toString());
    }

    //司机登陆成功 ①
    public static void DriverLoginSuccess(String phone, String id, String MSG, String androidId, double lng, double lat, String adcode, String device, Callback callback) {
        // Device manufacturer, product and model are read from Build at call time and added beside
        // the caller's values. The coordinates are JSON numbers.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("msg", MSG);
        jsonObject.addProperty("manufacturer", Build.MANUFACTURER);
        jsonObject.addProperty("product", Build.PRODUCT);
        jsonObject.addProperty("model", Build.MODEL);
        jsonObject.addProperty("androidid", androidId);
        jsonObject.addProperty("lng", lng);
        jsonObject.addProperty("lat", lat);
        jsonObject.addProperty("adcode", adcode);
        jsonObject.addProperty("device", device);
        StartRequest("d/driverloginsuccess", callback, jsonObject.toString());
    }

    //司机登出
    public static void AccountLogOut(Callback callback) {
        // The body is the empty object {}, serialized from a fresh Gson object.
        StartRequest("d/accountlogout", callback, new JsonObject().toString());
    }

    /******************************************账户****************************************/

    private HttpFactory() {
    }

    /**
     * Every JSON-body request goes through here. The text is wrapped as application/json with
     * UTF-8, posted to URL plus Route, and given a token header from DriverAPP. Route has no
     * leading slash, so URL must end with one, as its default value does. The route string also
     * becomes the request tag. enqueue returns at once, and the outcome reaches callback.
     */
    private static void StartRequest(String Route, Callback callback, String jsonObject) {
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(jsonObject, JSON);
        // Appending an empty string turns the token into text. A null token is therefore sent as
        // the literal text null rather than the header being left out.
        OkHttpUtil.getInstance().newCall(new Request.Builder().url(URL + Route).post(body).addHeader("token", DriverAPP.getInstance().getToken() + "").tag(Route).build()).enqueue(callback);
    }

    /**
     * Sends file as a single multipart form part named Type with file name Name. It uses the same
     * base URL, token header, route tag and asynchronous enqueue as StartRequest.
     */
    private static void UploadFile(String Route, String MediaType, File file, String Type, String Name, Callback callback) {
        // The MediaType parameter hides the okhttp3 class of the same name, so the class is
        // written out in full here. A string that okhttp3 cannot parse gives a null media type,
        // and the part then carries no content type.
        RequestBody requestFile = RequestBody.create(okhttp3.MediaType.parse(MediaType), file);
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(Type, Name, requestFile).build();
        OkHttpUtil.getInstance().newCall(new Request.Builder().url(URL + Route).post(requestBody).addHeader("token", DriverAPP.getInstance().getToken() + "").tag(Route).build()).enqueue(callback);
    }

    //删除服务器二维码
    public static void deleteQRCode(Callback callback) {
        // This body is built with fastjson2 instead of Gson, but an empty object still serializes
        // to {} just as the Gson ones do.
        JSONObject jsonObject = new JSONObject();
        StartRequest("d/deleteQRCode", callback, jsonObject.toJSONString());
    }

    //上传二维码
    public static void uploadQRCode(String MediaType, File file, String Type, String Tag, Callback callback) {
        // Tag is passed on as the multipart file name, not as the OkHttp request tag, which
        // UploadFile sets to the route.
        UploadFile("d/uploadQRCode", MediaType, file, Type, Tag, callback);
    }

    //计价器结算
    public static void MeterSettle(String serial, String diffmile, Callback callback) {
        JSONObject jsonObject = new JSONObject();
        // diffmile is sent as a string under the key trip, built with fastjson2 like deleteQRCode.
        jsonObject.put("serial", serial);
        jsonObject.put("trip", diffmile);
        StartRequest("order/metersettle", callback, jsonObject.toJSONString());
    }

    //获取邀请二维码
    public static void GetInviteQRCode(String id, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The id argument is sent under the key LicenseID.
        jsonObject.addProperty("LicenseID", id);
        StartRequest("d/GetInviteQRCode", callback, jsonObject.toString());
    }

    //语音转换
    public static void DriverASR(String base64, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The audio arrives already Base64-encoded. This method only places that text in the body,
        // so the request size grows with the audio length.
        jsonObject.addProperty("base64", base64);
        StartRequest("d/DriverASR", callback, jsonObject.toString());
    }


    /******************************************其他接口****************************************/
    //排队信息列表
    public static void GetQueueList(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The route starts with post/, a prefix different from the d/ and order/ routes used by
        // most methods.
        StartRequest("post/GetQueueList", callback, jsonObject.toString());
    }

    //获取车辆订单统计
    public static void GetOrderCensus(int year, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // year is added as a JSON number.
        jsonObject.addProperty("year", year);
        StartRequest("order/getordercensus", callback, jsonObject.toString());
    }

    //上传日志
    public static void XLogUpLoad(String name, String msg, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The log text is sent under XLog and the name under Name, all in one request body.
        jsonObject.addProperty("Name", name);
        jsonObject.addProperty("XLog", msg);
        StartRequest("d/xlog", callback, jsonObject.toString());
    }

    //上传定位检测数据
    public static void AddCrackCheck(String type, double longitude, double latitude, double netWorkLongitude, double netWorkLatitude, double distance, double accuracy, int ltype, Callback callback) {
        // Both position fixes are sent side by side: the GPS pair under GPSLongitude and
        // GPSLatitude, and the network pair under NetWorkLongitude and NetWorkLatitude. The
        // distance and accuracy come from the caller and are not computed here.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("GPSLongitude", longitude);
        jsonObject.addProperty("GPSLatitude", latitude);
        jsonObject.addProperty("NetWorkLongitude", netWorkLongitude);
        jsonObject.addProperty("NetWorkLatitude", netWorkLatitude);
        jsonObject.addProperty("Distance", distance);
        jsonObject.addProperty("Accuracy", accuracy);
        jsonObject.addProperty("LocationType", ltype);
        StartRequest("d/AddCrackCheck", callback, jsonObject.toString());
    }

    //重发订单
    public static void DriverResendMoreOrder(String serial, long resendcount, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serial", serial);
        // resendcount is a long and is sent as a JSON number.
        jsonObject.addProperty("resendcount", resendcount);
        StartRequest("order/DriverResendMoreOrder", callback, jsonObject.toString());
    }

    //穿云箭区域
    public static void QuitReturn(String location, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // QuitReturn and ClearDriverReturn post the same one-key location body to different
        // routes.
        jsonObject.addProperty("location", location);
        StartRequest("d/quitreturn", callback, jsonObject.toString());
    }

    //逆地理编码
    public static void ReGeoCode(double longitude, double latitude, int size, int mode, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // size is sent under poicount and mode under showtaxi, beside lng and lat as numbers.
        jsonObject.addProperty("lng", longitude);
        jsonObject.addProperty("lat", latitude);
        jsonObject.addProperty("poicount", size);
        jsonObject.addProperty("showtaxi", mode);
        StartRequest("geocode/regeo", callback, jsonObject.toString());
    }

    //检测验证登录账号
    public static void CheckLoginID(String phone, String loginid, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        // phone and loginid are sent as strings under their own names.
        jsonObject.addProperty("loginid", loginid);
        StartRequest("driver/checkloginid", callback, jsonObject.toString());
    }

    //拒绝派单
    public static void RejectAssignOrder(String serial, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serial", serial);
        // Only the serial goes out; the route alone marks the rejection.
        StartRequest("order/rejectassignorder", callback, jsonObject.toString());
    }

    //获取当前班次列表
    public static void GetClassesList(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        StartRequest("post/getclasseslist", callback, jsonObject.toString());
    }

    //选择POI
    public static void SelectPOI(String id, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The id is forwarded as a string under id.
        jsonObject.addProperty("id", id);
        StartRequest("order/selectpoi", callback, jsonObject.toString());
    }

    //POI搜索
    public static void POISearch(String key, String code, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // key and code are sent as the caller's strings.
        jsonObject.addProperty("key", key);
        jsonObject.addProperty("code", code);
        StartRequest("order/searchpoi", callback, jsonObject.toString());
    }

    //清除客户发起的穿云箭乘客
    public static void ClearDriverReturn(String location, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("location", location);
        // The body has the same shape as QuitReturn; only the route differs.
        StartRequest("d/cleardriverreturn", callback, jsonObject.toString());
    }

    //获取车辆排队列表
    public static void GetCarQueue(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // An empty object is posted; GetCarPoolList below does the same on another route.
        StartRequest("d/getcarqueue", callback, jsonObject.toString());
    }

    //退出拼车队列
    public static void QuitCarPoolQueue(String location, String areaList, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // areaList is sent as one string under arealist, not as a JSON array.
        jsonObject.addProperty("location", location);
        jsonObject.addProperty("arealist", areaList);
        StartRequest("d/quitcarpoolqueue", callback, jsonObject.toString());
    }

    //加入拼车队列排队
    public static void JoinCarPoolQueue(String vehicleNo, String name, String pool, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // vehicleNo goes under vehicleno, beside name and pool.
        jsonObject.addProperty("vehicleno", vehicleNo);
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("pool", pool);
        StartRequest("d/joincarpoolqueue", callback, jsonObject.toString());
    }

    //获取排队清单
    public static void GetCarPoolList(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        StartRequest("d/getcarpoollist", callback, jsonObject.toString());
    }

    //上传图片
    public static void UploadImage(String uuid, long time, String url, int type, String typeName, String vehicleNo, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // time is sent under period and url under path, with type as a number and typeName under
        // typename.
        jsonObject.addProperty("uuid", uuid);
        jsonObject.addProperty("period", time);
        jsonObject.addProperty("path", url);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("typename", typeName);
        jsonObject.addProperty("vehicleno", vehicleNo);
        StartRequest("d/uploadimage", callback, jsonObject.toString());
    }

    //拍照类型
    public static void GetImageUpLoadType(String channel, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // channel is the only field.
        jsonObject.addProperty("channel", channel);
        StartRequest("d/getimageuploadtype", callback, jsonObject.toString());
    }

    //查询区县
    public static void GetDistrictList(String city, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // city is the only field, sent as a string.
        jsonObject.addProperty("city", city);
        StartRequest("d/getdistrictlist", callback, jsonObject.toString());
    }

    //回购积分
    public static void SellBackIntegral(String uuid, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // SellBackIntegral and ExchangeIntegral build the same uuid body for different routes.
        jsonObject.addProperty("uuid", uuid);
        StartRequest("d/sellbackintegral", callback, jsonObject.toString());
    }

    //出售积分
    public static void SellIntegral(long price, Long count, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // A null Long count becomes JSON null.
        jsonObject.addProperty("price", price);
        jsonObject.addProperty("count", count);
        StartRequest("d/sellintegral", callback, jsonObject.toString());
    }

    //获取版本更新历史
    public static void GetUpdateHistory(int count, String packinfo, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // packinfo is sent under the key package, beside count as a number.
        jsonObject.addProperty("count", count);
        jsonObject.addProperty("package", packinfo);
        StartRequest("d/getupdatehistory", callback, jsonObject.toString());
    }

    //获取积分记录
    public static void GetIntegralDetail(int count, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // count is the only field and is sent as a JSON number; GetResPackageList builds the same
        // body.
        jsonObject.addProperty("count", count);
        StartRequest("d/getintegraldetail", callback, jsonObject.toString());
    }

    //获取资源包列表
    public static void GetResPackageList(int count, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("count", count);
        StartRequest("d/getrespackagelist", callback, jsonObject.toString());
    }

    //兑换积分
    public static void ExchangeIntegral(String uuid, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uuid", uuid);
        StartRequest("d/exchangeintegral", callback, jsonObject.toString());
    }

    //获取主账户积分
    public static void GetMainDriverIntegral(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // An empty object is posted; GetDriverIntegral below sends the same body to another route.
        StartRequest("d/getmaindriverintegral", callback, jsonObject.toString());
    }

    //获取司机积分
    public static void GetDriverIntegral(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        StartRequest("d/getdriverintegral", callback, jsonObject.toString());
    }

    //购买积分
    public static void BuyIntegral(String UUID, int count, long price, Callback callback) {
        // UUID is sent under lower-case uuid, and count as an int.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uuid", UUID);
        jsonObject.addProperty("count", count);
        // Here count comes before price, the reverse of SellIntegral's argument order.
        jsonObject.addProperty("price", price);
        StartRequest("d/buyintegral", callback, jsonObject.toString());
    }

    //主动放弃拼车
    public static void PartakeGiveUp(String serial, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // Only the serial is sent, on the order/ prefix.
        jsonObject.addProperty("serial", serial);
        StartRequest("order/partakegiveup", callback, jsonObject.toString());
    }

    //上传日志
    public static void LogCat(String tag, String type, String msg, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // tag, type and msg are all strings under keys of the same names.
        jsonObject.addProperty("tag", tag);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("msg", msg);
        StartRequest("d/logcat", callback, jsonObject.toString());
    }

    //设置TPNS推送token
    public static void SetTPNSToken(String MyXinToken, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // This token is a push token sent inside the body. It is separate from the token header
        // that StartRequest adds from DriverAPP.
        jsonObject.addProperty("token", MyXinToken);
        StartRequest("d/settpnstoken", callback, jsonObject.toString());
    }

    //查看绑定车牌信息
    public static void GetVehicleInfo(String vehicleNo, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // vehicleNo is sent under the key no.
        jsonObject.addProperty("no", vehicleNo);
        StartRequest("d/getvehicleinfo", callback, jsonObject.toString());
    }

    //添加司机上传日志
    public static void AddDriverLog(String type, JsonObject bean, Callback callback) {
        // bean is nested as a JSON object under bean, not flattened into the top level and not
        // turned into a string.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.add("bean", bean);
        StartRequest("d/adddriverlog", callback, jsonObject.toString());
    }

    //移出黑名单
    public static void RemoveDriverBlack(String serial, String phone, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // This uses the same phone and serial keys as AddDriverBlack, but on a d/ route rather
        // than an order/ route.
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("serial", serial);
        StartRequest("d/removedriverblack", callback, jsonObject.toString());
    }

    //加入黑名单订单
    public static void GetBlackOrderList(int count, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("count", count);
        StartRequest("d/getblackorderlist", callback, jsonObject.toString());
    }

    //司机评分
    public static void DriverRating(String serial, int rating, String selectTips, int black, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // rating and black are sent as numbers, and selectTips as a string under selecttips.
        jsonObject.addProperty("serial", serial);
        jsonObject.addProperty("rating", rating);
        jsonObject.addProperty("selecttips", selectTips);
        jsonObject.addProperty("black", black);
        StartRequest("order/driverrating", callback, jsonObject.toString());
    }

    //通过手机号注销司机
    public static void DisregDriverByPhone(String phone, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The phone is the only field, while DisregDriver below sends a license id under id.
        jsonObject.addProperty("phone", phone);
        StartRequest("d/disregdriverbyphone", callback, jsonObject.toString());
    }

    //注销司机
    public static void DisregDriver(String LicenseID, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // LicenseID is sent under the key id.
        jsonObject.addProperty("id", LicenseID);
        StartRequest("d/disregdriver", callback, jsonObject.toString());
    }

    //支付罚款
    public static void PayPunish(String uuid, Long type, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // uuid is sent as a string beside the boxed type.
        jsonObject.addProperty("uuid", uuid);
        // A null type becomes JSON null.
        jsonObject.addProperty("type", type);
        StartRequest("d/paypunish", callback, jsonObject.toString());
    }

    //联系我们
    public static void GetContactUs(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        StartRequest("d/getcontactus", callback, jsonObject.toString());
    }

    //服务标准
    public static void GetGuize(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        StartRequest("d/getguize", callback, jsonObject.toString());
    }

    //热力图
    public static void GetHeatmapData(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        StartRequest("d/getheatmapdata", callback, jsonObject.toString());
    }

    //获取微信专属二维码
    public static void GetWXACodeWithParams(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        StartRequest("d/GetWXACodeWithParams", callback, jsonObject.toString());
    }

    //获取邀请分享话术
    public static void GetInviteText(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        StartRequest("d/getinvitetext", callback, jsonObject.toString());
    }

    //邀请便民乘客
    public static void InvitePassenger(String passenger, String vehicleNo, String driverName, String licenseId, long OrdID, long adcode, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("passenger", passenger);
        jsonObject.addProperty("vehicleno", vehicleNo);
        // adcode is a long, so region is numeric.
        jsonObject.addProperty("licenseid", licenseId);
        // driverName goes under drivername and OrdID under orgid, as a number.
        jsonObject.addProperty("drivername", driverName);
        jsonObject.addProperty("orgid", OrdID);
        jsonObject.addProperty("region", adcode);
        StartRequest("d/invitepassenger", callback, jsonObject.toString());
    }

    //获取产品名称
    public static void GetOrgName(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        StartRequest("d/getorgname", callback, jsonObject.toString());
    }

    //车辆投诉
    public static void ComplainDriver(String serial, String vehicleNo, String licenseId, String phone, String name, String poid, String poin, double poiLat, double poiLng, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The POI id, name and coordinates travel as poid, poin, poilat and poilng, with the
        // coordinates as numbers.
        jsonObject.addProperty("serial", serial);
        jsonObject.addProperty("vehicleno", vehicleNo);
        jsonObject.addProperty("licenseid", licenseId);
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("poid", poid);
        jsonObject.addProperty("poin", poin);
        jsonObject.addProperty("poilat", poiLat);
        jsonObject.addProperty("poilng", poiLng);
        StartRequest("order/complaindriver", callback, jsonObject.toString());
    }

    //获取订单接单信息
    public static void GetOrderRobInfo(String serial, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serial", serial);
        // The route carries a v2 suffix, as RobOrder's does.
        StartRequest("order/getorderrobinfov2", callback, jsonObject.toString());
    }

    //检查提现
    public static void CheckWithDrawal(long price, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // price is a long here, so it is sent as a JSON number.
        jsonObject.addProperty("price", price);
        StartRequest("d/checkwithdrawal", callback, jsonObject.toString());
    }

    //提现
    public static void WithDrawal(String price, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // Unlike CheckWithDrawal, this sends price as a string, so the same key carries a
        // different JSON type on this route.
        jsonObject.addProperty("price", price);
        StartRequest("d/withdrawal", callback, jsonObject.toString());
    }

    //获取未接收的通知
    public static void GetUnReceiveNotify(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        StartRequest("d/getunreceivenotify", callback, jsonObject.toString());
    }

    //回报通知已读状态
    public static void ReportNotify(String uuid, long period, int type, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // period is sent as a long and type as an int, beside the uuid string.
        jsonObject.addProperty("uuid", uuid);
        jsonObject.addProperty("period", period);
        jsonObject.addProperty("type", type);
        StartRequest("d/reportnotify", callback, jsonObject.toString());
    }

    //加入乘客黑名单
    public static void DriverDisablePassenger(String serial, String phone, String operationtype, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serial", serial);
        jsonObject.addProperty("phone", phone);
        // operationtype is sent under the key type.
        jsonObject.addProperty("type", operationtype);
        StartRequest("order/driverdisablepassenger", callback, jsonObject.toString());
    }

    //获取订单罚款记录
    public static void GetPunishOrderDetail(String serial, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serial", serial);
        // GetPunishOrderDetail, GetOrderState and GetOrderDetailInfo each send only the serial and
        // differ only in route.
        StartRequest("d/getpunishorderdetail", callback, jsonObject.toString());
    }

    //获取订单状态
    public static void GetOrderState(String serial, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serial", serial);
        StartRequest("d/getorderstate", callback, jsonObject.toString());
    }

    //获取订单详情
    public static void GetOrderDetailInfo(String serial, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serial", serial);
        StartRequest("d/getorderdetailinfo", callback, jsonObject.toString());
    }

    //获取邀请便民乘客历史
    public static void GetInviteHistory(int count, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // count is posted to d/getinvitelist, a route name that differs from the method name.
        jsonObject.addProperty("count", count);
        StartRequest("d/getinvitelist", callback, jsonObject.toString());
    }

    //获取投诉记录
    public static void GetComplainHistory(int count, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // count is the only field, as in the other history lookups below.
        jsonObject.addProperty("count", count);
        StartRequest("d/getcomplainhistory", callback, jsonObject.toString());
    }

    //获取订单拼单详情
    public static void GetPartakeOrderHistroy(String serial, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The route d/getpartakeorder drops the history wording found in the method name.
        jsonObject.addProperty("serial", serial);
        StartRequest("d/getpartakeorder", callback, jsonObject.toString());
    }

    //获取积分大厅
    public static void GetIntegralMarket(int count, String LicenseID, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // LicenseID is sent under lower-case licenseid beside count.
        jsonObject.addProperty("count", count);
        jsonObject.addProperty("licenseid", LicenseID);
        StartRequest("d/getintegrallist", callback, jsonObject.toString());
    }

    //获取历史订单
    public static void GetOrderHistory(int count, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // GetOrderHistory, GetComplainOrderHistory and GetSuitOrderHistory build the same count
        // body and differ only in route.
        jsonObject.addProperty("count", count);
        StartRequest("d/getorderhistory", callback, jsonObject.toString());
    }

    //获取历史投诉订单
    public static void GetComplainOrderHistory(int count, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("count", count);
        StartRequest("d/getcomplainorderhistory", callback, jsonObject.toString());
    }

    //获取历史合规订单
    public static void GetSuitOrderHistory(int count, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("count", count);
        StartRequest("d/getsuitorderhistory", callback, jsonObject.toString());
    }

    //获取账单列表
    public static void GetPayList(long start, long end, String type, int count, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // start and end are sent as numbers.
        jsonObject.addProperty("start", start);
        jsonObject.addProperty("end", end);
        // type is a string here, while start, end and count are numbers.
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("count", count);
        StartRequest("d/getpaylist", callback, jsonObject.toString());
    }

    //主动查询订单支付结果
    public static void GetQRPayResult(String phone, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // Whatever string the phone parameter holds is sent under the key out_trade_no.
        jsonObject.addProperty("out_trade_no", phone);
        StartRequest("d/getqrpayresult", callback, jsonObject.toString());
    }

    //创建微信订单
    public static void CreateWXOrder(int price, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // price is an int. This method and the next three share this one-key body and differ only
        // in route.
        jsonObject.addProperty("price", price);
        StartRequest("d/createwxorder", callback, jsonObject.toString());
    }

    //创建微信二维码支付
    public static void CreateWXQRPay(int price, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("price", price);
        StartRequest("d/createwxqrpay", callback, jsonObject.toString());
    }

    //创建支付宝订单
    public static void CreateAliPayOrder(int price, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("price", price);
        StartRequest("d/createalipayorder", callback, jsonObject.toString());
    }

    //创建支付宝二维码支付
    public static void CreateAliPayQRPay(int price, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("price", price);
        StartRequest("d/createalipayqrpay", callback, jsonObject.toString());
    }

    //获取司机余额
    public static void GetDriverBalance(String id, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // id is sent as a string, unlike GetCompanyList, whose id is a long.
        jsonObject.addProperty("id", id);
        StartRequest("d/getdriverbalance", callback, jsonObject.toString());
    }

    //上传错误日志
    public static void DriverLogCatUpLoad(String type, String err, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // type and err are both strings.
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("err", err);
        StartRequest("d/logcatupload", callback, jsonObject.toString());
    }

    //提交意见反馈
    public static void AddDFeedBack(String versionname, int versioncode, String brand, String display, String fingerprint, String manufacturer, String model, String androidVersion, String androidId, String cpuAbi, String content, Callback callback) {
        // The device details are taken from the arguments rather than read from Build here, unlike
        // DriverLoginSuccess. versioncode is the only number among them.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("versionname", versionname);
        jsonObject.addProperty("versioncode", versioncode);
        jsonObject.addProperty("brand", brand);
        jsonObject.addProperty("display", display);
        jsonObject.addProperty("manufacturer", manufacturer);
        jsonObject.addProperty("fingerprint", fingerprint);
        jsonObject.addProperty("model", model);
        jsonObject.addProperty("androidversion", androidVersion);
        jsonObject.addProperty("androidid", androidId);
        jsonObject.addProperty("cpuabi", cpuAbi);
        jsonObject.addProperty("content", content);
        StartRequest("d/adddfeedback", callback, jsonObject.toString());
    }

    //检查取消订单
    public static void CheckCancelOrder(String serial, int reason, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // reason is sent as an int beside the serial.
        jsonObject.addProperty("serial", serial);
        jsonObject.addProperty("reason", reason);
        StartRequest("order/checkcancelorder", callback, jsonObject.toString());
    }

    //获取订单分配结果
    public static void GetAssignResult(String serial, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // Only the serial is sent; GetRobResult below builds the same body for another route.
        jsonObject.addProperty("serial", serial);
        StartRequest("order/getAssignResult", callback, jsonObject.toString());
    }

    //获取抢单结果
    public static void GetRobResult(String serial, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serial", serial);
        StartRequest("order/getrobresult", callback, jsonObject.toString());
    }

    //统计车池排队个数
    public static void GetPoolList(String region, String queue, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // region and queue are both sent as strings.
        jsonObject.addProperty("region", region);
        jsonObject.addProperty("queue", queue);
        StartRequest("d/getpoollist", callback, jsonObject.toString());
    }

    //获取穿云排队数据
    public static void GetReturnList(String region, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // region is the only field.
        jsonObject.addProperty("region", region);
        StartRequest("d/getreturnlist", callback, jsonObject.toString());
    }

    //查询绑定设备
    public static void QueryDeviceInfoList(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // The route d/devicelist does not repeat the method name.
        StartRequest("d/devicelist", callback, jsonObject.toString());
    }

    //上传在线时间
    public static void UpLoadOnLineTime(int time, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // time is an int and is sent as a JSON number.
        jsonObject.addProperty("time", time);
        StartRequest("d/uploadonlinetime", callback, jsonObject.toString());
    }

    //删除绑定设备
    public static void DeleteDeviceInfo(String info, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // info is sent as a single string.
        jsonObject.addProperty("info", info);
        StartRequest("d/deletedevice", callback, jsonObject.toString());
    }

    //测试推送
    public static void TestPush(Callback callback) {
        JsonObject jsonObject = new JsonObject();
        // An empty object is posted to d/testpush, and the reply reaches the caller only through
        // callback.
        StartRequest("d/testpush", callback, jsonObject.toString());
    }

}
