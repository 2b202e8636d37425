/*
 * Robolectric tests drive the driver app's start-up, login, registration and account screens from
 * end to end. Before each test, boot() fills the app and backend fields. A test then adds drivers
 * to the backend, opens a screen through Host, and clicks and types into the real views. Last it
 * checks the top activity, the latest toast, the LocalSetting values and the backend's
 * State.Driver records. The helpers stack on each other: click, clickText, typeCode and popupClick
 * act on a view and then call run(). run() keeps the looper going until Steps.busy() reports no
 * request in flight, so every assertion sees the app after it has handled its replies.
 */
package com.Dalrevex.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.Dalrevex.Driver.Steps.busy;
import static com.Dalrevex.Driver.Steps.toast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Activity.FaceLogin;
import com.Dalrevex.Driver.Activity.Login;
import com.Dalrevex.Driver.Activity.MainActivity;
import com.Dalrevex.Driver.Activity.OCRReg;
import com.Dalrevex.Driver.Activity.PassWordLogin;
import com.Dalrevex.Driver.Activity.RegGetReady;
import com.Dalrevex.Driver.Activity.RegSuccess;
import com.Dalrevex.Driver.Activity.RegWelcome;
import com.Dalrevex.Driver.Activity.SMSLogin;
import com.Dalrevex.Driver.Activity.SetPassWord;
import com.Dalrevex.Driver.Activity.SettingAccount;
import com.Dalrevex.Driver.Activity.Setting_Phone_2;
import com.Dalrevex.Driver.Activity.Setting_Phone_3;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.google.gson.JsonObject;

import java.util.Arrays;

import okio.ByteString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.Host;
import stub.StandIns;
import stub.State;

/** Start-up, login, registration and account jobs. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The Application from Host.boot(); it builds intents, LocalSetting stores and Robolectric
     * shadows.
     */
    private Application app;
    /**
     * Tests add drivers here, and after the app has acted they read those same State.Driver
     * objects back.
     */
    private Backend backend;

    /**
     * Runs before every test, so the two fields point at what Host.boot() and StandIns.backend()
     * return for that test.
     */
    @Before
    public void boot() throws Exception {
        app = Host.boot();
        backend = StandIns.backend();
    }

    /**
     * Writes the "LoginState" values that make a launch land on MainActivity (see
     * j1_loggedInDriverLandsOnMainActivity). It must run before the activity starts, because the
     * values are only written here.
     */
    private void loggedIn(String phone) {
        LocalSetting local = new LocalSetting(app, "LoginState");
        local.PutInt("isFirstLaunch", 1);
        local.PutBoolean("isLogin", true);
        local.PutString("PhoneNumber", phone);
    }

    /**
     * Looks the id up on the top activity only, so a view in a dialog or popup is not found here;
     * popupClick covers popups.
     */
    private static void click(int id) {
        Host.top().findViewById(id).performClick();
        run(800);
    }

    /** Lets the app run, and on until its requests in flight have been answered and handled. */
    private static void run(long ms) {
        // The fixed wait comes first, so the click has time to start its request before busy() is
        // checked.
        Host.run(ms);
        // There are at most 50 rounds, so the extra time is capped at 50 × 200 = 10 s of looper
        // time. For example, if busy() is true three times and then false, the wait is 3 × 200 +
        // 100 = 700 ms on top of ms.
        for (int i = 0; i < 50; i++) {
            boolean idle = !busy();
            Host.run(idle ? 100 : 200);
            // Idle is needed both before and after the step. A reply whose handling starts a new
            // request therefore keeps the loop going instead of ending it early.
            if (idle && !busy()) {
                break;
            }
        }
    }

    /**
     * Depth first, it returns the first TextView whose whole text equals the given text, or null
     * when none does. clickText then fails with an exception.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Searches only the top activity's decor view, so text that is shown only in a popup window is
     * missed.
     */
    private static void clickText(String text) {
        withText(Host.top().getWindow().getDecorView(), text).performClick();
        run(1000);
    }

    /**
     * Sets the text with no wait after it. Text watchers fire at once, but any request they start
     * is awaited only by the caller's next run().
     */
    private static void type(int id, String text) {
        ((EditText) Host.top().findViewById(id)).setText(text);
    }

    /**
     * Puts one character in each box in order: code "4821" with four ids puts "4", "8", "2", "1".
     * The code needs at least as many characters as there are boxes, or substring throws. A single
     * 1500 ms wait follows the last box.
     */
    private static void typeCode(String code, int... boxes) {
        for (int i = 0; i < boxes.length; i++) {
            type(boxes[i], code.substring(i, i + 1));
        }
        run(1500);
    }

    /**
     * Uses the PopupWindow that the Application shadow recorded last, so it acts on the most
     * recently shown popup.
     */
    private void popupClick(int id) {
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        run(1500);
    }

    /** The person slides the captcha page: its script hands the verify token to the app's bridge. */
    private static void slideCaptcha() throws Exception {
        // The captcha page is taken as the latest dialog, and its WebView has a JavaScript
        // interface registered as "testInterface".
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.Web_View);
        Object bridge = shadowOf(web).getJavascriptInterface("testInterface");
        // Reflection calls the bridge's getCaptchaVerifyParam(String) with the token string, just
        // as the page's script would.
        bridge.getClass().getMethod("getCaptchaVerifyParam", String.class).invoke(bridge, "nc-verified");
        run(1500);
    }

    /**
     * Ticks Login_CheckBox before submitting. The extra 700 ms after click's own wait lets the
     * next screen open before the caller checks Host.top().
     */
    private Activity login(String phone) {
        Activity login = Host.start(new Intent(app, Login.class), null);
        ((CheckBox) login.findViewById(R.id.Login_CheckBox)).setChecked(true);
        type(R.id.Login_Phone, phone);
        click(R.id.Login_SubMit);
        run(700);
        return login;
    }

    private Activity passwordLogin(State.Driver d) {
        // Passes the same three extras under the keys "Phone", "LoginType" and "id", so the screen
        // opens for the given driver without going through Login.
        Activity a = Host.start(new Intent(app, PassWordLogin.class).putExtra("Phone", d.phone)
                .putExtra("LoginType", d.type).putExtra("id", d.licenseid), null);
        run(300);
        return a;
    }

    private Activity face(State.Driver d) {
        // Adds the name and the face path to the login extras. Camera permission is granted after
        // start but before any click, so the submit tap finds it granted.
        Activity a = Host.start(new Intent(app, FaceLogin.class).putExtra("Phone", d.phone).putExtra("LoginType", d.type)
                .putExtra("name", d.name).putExtra("id", d.licenseid).putExtra("face", d.face), null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return a;
    }

    private static Intent photo() {
        // A 48×64 bitmap filled with one colour. It is returned under the "data" extra, the key
        // that ACTION_IMAGE_CAPTURE results use for the thumbnail.
        Bitmap bitmap = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        return new Intent().putExtra("data", bitmap);
    }

    /**
     * Signs in locally, then walks from MainActivity through person centre, settings and account.
     * The assertion stops a test early if any step lands on another screen.
     */
    private Activity settingAccount(String phone) {
        loggedIn(phone);
        Host.start(new Intent(app, MainActivity.class).putExtra("PhoneNumber", phone), null);
        run(2500);
        click(R.id.Main_PersonCenter);
        click(R.id.Person_Setting);
        click(R.id.layout_account);
        assertEquals(SettingAccount.class, Host.top().getClass());
        return Host.top();
    }

    @Test
    public void j1_consentThenLoginWhenLoggedOut() {
        // Host.launch() starts the app as from the launcher. With no LoginState saved, a consent
        // dialog with "确定" appears, and confirming it leads to Login.
        Host.launch();
        run(500);
        assertTrue(Host.texts().contains("确定"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        run(1500);
        assertEquals(Login.class, Host.top().getClass());
    }

    @Test
    public void j1_loggedInDriverLandsOnMainActivity() {
        // The third argument is the driver type. The tests use 3 for a driver who can log in and 1
        // for one whose registration is unfinished (see j3 and j8).
        StandIns.backend().addDriver("13800000001", "pw123456", 3);
        loggedIn("13800000001");
        Host.launch();
        run(2000);
        assertEquals(MainActivity.class, Host.top().getClass());
    }

    @Test
    public void j2_registeredPhoneOpensPasswordLogin() {
        // A known phone skips the captcha and opens PassWordLogin straight away.
        backend.addDriver("13711020201", "pw123456", 3);
        login("13711020201");
        assertEquals(PassWordLogin.class, Host.top().getClass());
    }

    @Test
    public void j2_newPhoneGoesThroughCaptchaToSmsAndFaceEnabledToFace() throws Exception {
        // An unknown phone stays on Login until the captcha is slid. After that, SMSLogin holds
        // the code the backend sent in its Yzm field.
        login("13711020202");
        assertEquals(Login.class, Host.top().getClass());
        slideCaptcha();
        assertEquals(SMSLogin.class, Host.top().getClass());
        assertEquals(backend.smsCode("13711020202"), ((SMSLogin) Host.top()).Yzm);

        State.Driver d = backend.addDriver("13711020203", "pw123456", 3);
        // With faceenable set to 1 and a face path given, a registered driver is sent to
        // FaceLogin, which greets them by the record's name.
        d.faceenable = 1;
        d.face = "face/13711020203.jpg";
        login("13711020203");
        assertEquals(FaceLogin.class, Host.top().getClass());
        assertTrue(Host.texts().contains("请 " + d.name + " 本人进行人脸验证"));
    }

    @Test
    public void j3_passwordLoginLandsOnMainAndRecordsDevice() {
        State.Driver d = backend.addDriver("13711020301", "pw123456", 3);
        Activity a = passwordLogin(d);
        type(R.id.PLogin_ET, "pw123456");
        click(R.id.PLogin_SubMit);
        run(1500);
        assertEquals(MainActivity.class, Host.top().getClass());
        // The finished login screen hands back "Close" true in its result intent. Checking
        // isDestroyed as well covers the case where it has already gone.
        assertTrue(a.isFinishing() || a.isDestroyed());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("Close", false));
        assertFalse(d.loginid.isEmpty());
        // The device key that the app saved under "LoginDevice"/"DeviceInfo" must be among the
        // driver's recorded devices on the backend.
        assertTrue(d.devices.containsKey(new LocalSetting(app, "LoginDevice").GetString("DeviceInfo")));
        assertTrue(new LocalSetting(app, "LoginState").GetBoolean("isLogin"));
        // Only the SHA-256 hex digest of the password is stored locally; okio computes the same
        // digest here to compare.
        assertEquals(ByteString.encodeUtf8("pw123456").sha256().hex(), new LocalSetting(app, "LoginState").GetString("PassWord"));
    }

    @Test
    public void j3_wrongPasswordRefusedAndUnregisteredAccountGoesToRegistration() {
        State.Driver d = backend.addDriver("13711020302", "pw123456", 3);
        passwordLogin(d);
        type(R.id.PLogin_ET, "wrong999");
        click(R.id.PLogin_SubMit);
        assertEquals(PassWordLogin.class, Host.top().getClass());
        // A wrong password keeps PassWordLogin on top and shows the toast from the backend's
        // refusal.
        assertEquals("密码错误", toast());

        // A type 1 driver with the right password is sent on to RegWelcome to finish registering,
        // not to MainActivity.
        State.Driver fresh = backend.addDriver("13711020303", "pw123456", 1);
        passwordLogin(fresh);
        type(R.id.PLogin_ET, "pw123456");
        click(R.id.PLogin_SubMit);
        run(1000);
        assertEquals(RegWelcome.class, Host.top().getClass());
    }

    /**
     * From PassWordLogin, "forgot" plus the captcha leads to SMSLogin for the same phone.
     */
    private void forgotToSms(State.Driver d) throws Exception {
        passwordLogin(d);
        click(R.id.PLogin_Forgot);
        slideCaptcha();
        assertEquals(SMSLogin.class, Host.top().getClass());
    }

    @Test
    public void j4_smsCodeCheckedThenSetPassWord() throws Exception {
        State.Driver d = backend.addDriver("13711020401", "pw123456", 3);
        forgotToSms(d);
        String code = backend.smsCode(d.phone);
        // Picks a code that surely differs from the real one. If the real code starts with "9",
        // "0000" differs in its first digit; otherwise "9999" does.
        String wrong = code.startsWith("9") ? "0000" : "9999";
        typeCode(wrong, R.id.SMSLogin_ET1, R.id.SMSLogin_ET2, R.id.SMSLogin_ET3, R.id.SMSLogin_ET4);
        assertEquals(SMSLogin.class, Host.top().getClass());
        assertEquals("验证码输入不正确！", toast());

        typeCode(code, R.id.SMSLogin_ET1, R.id.SMSLogin_ET2, R.id.SMSLogin_ET3, R.id.SMSLogin_ET4);
        assertEquals(SetPassWord.class, Host.top().getClass());
        // The SetPassWord screen opened from the forgot path shows the reset title.
        assertTrue(Host.texts().contains("重设登录密码"));
    }

    @Test
    public void j4_pastedSmsCodeOpensSetPassWordOnce() throws Exception {
        State.Driver d = backend.addDriver("13711020402", "pw123456", 3);
        forgotToSms(d);
        // The whole code is pasted into the first box, which fills it the way a paste from an SMS
        // would.
        type(R.id.SMSLogin_ET1, backend.smsCode(d.phone));
        run(1500);
        Activity set = Host.top();
        assertEquals(SetPassWord.class, set.getClass());
        // After the first SetPassWord finishes, the screen under it is not another SetPassWord.
        // That shows the paste opened it only once.
        set.finish();
        run(500);
        assertNotEquals(SetPassWord.class, Host.top().getClass());
    }

    @Test
    public void j5_resetPasswordRefusesWeakOneThenStoresNewAndLogsIn() throws Exception {
        State.Driver d = backend.addDriver("13711020501", "pw123456", 3);
        forgotToSms(d);
        typeCode(backend.smsCode(d.phone), R.id.SMSLogin_ET1, R.id.SMSLogin_ET2, R.id.SMSLogin_ET3, R.id.SMSLogin_ET4);
        // A letters-only password is refused locally: the toast appears and the backend password
        // stays unchanged.
        type(R.id.PassWord_ET, "abcdefgh");
        click(R.id.PassWord_SubMit);
        assertEquals("密码不符合复杂度要求！", ShadowToast.getTextOfLatestToast());
        assertEquals("pw123456", d.password);

        // A password mixing upper case, lower case and digits is accepted. It changes the backend
        // record, lands on MainActivity and stores its SHA-256 digest locally.
        type(R.id.PassWord_ET, "Abc12345");
        click(R.id.PassWord_SubMit);
        run(1500);
        assertEquals("Abc12345", d.password);
        assertEquals(MainActivity.class, Host.top().getClass());
        assertEquals(ByteString.encodeUtf8("Abc12345").sha256().hex(), new LocalSetting(app, "LoginState").GetString("PassWord"));
    }

    @Test
    public void j6_faceLoginTakesPhotoAndLandsOnMain() {
        State.Driver d = backend.addDriver("13711020601", "pw123456", 3);
        d.faceenable = 1;
        d.face = "face/13711020601.jpg";
        Activity a = face(d);
        click(R.id.FaceLogin_SubMit);
        // Host.outside() returns the intent the app sent to another app, here the camera capture
        // request.
        Intent capture = Host.outside();
        assertNotNull(capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Returns the bitmap from photo() as the camera's result. The app then sends it to the
        // backend and lands on MainActivity.
        Host.answer(Activity.RESULT_OK, photo());
        run(2000);
        assertEquals(MainActivity.class, Host.top().getClass());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("Close", false));
        assertFalse(d.loginid.isEmpty());
    }

    @Test
    public void j6_faceLoginRefusals() {
        // faceenable is left unset, which counts as disabled: no capture intent is sent and a
        // toast explains why.
        State.Driver off = backend.addDriver("13711020602", "pw123456", 3);
        off.face = "face/13711020602.jpg";
        face(off);
        click(R.id.FaceLogin_SubMit);
        assertNull(Host.outside());
        assertEquals("未开通人脸登录", toast());

        State.Driver d = backend.addDriver("13711020603", "pw123456", 3);
        d.faceenable = 1;
        d.face = "face/13711020603.jpg";
        face(d);
        click(R.id.FaceLogin_SubMit);
        // A cancelled capture gives a retry toast, leaves FaceLogin on top and enables the submit
        // button again.
        Host.answer(Activity.RESULT_CANCELED, null);
        run(500);
        assertEquals("未获取到人脸照片，请重试", toast());
        assertEquals(FaceLogin.class, Host.top().getClass());
        assertTrue(Host.top().findViewById(R.id.FaceLogin_SubMit).isEnabled());
    }

    /**
     * Grants background location and sets the device position before the screen starts. The 2500
     * ms wait covers locating plus the city and organisation lookups.
     */
    private Activity regWelcome(State.Driver d, double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Host.moveTo(lat, lng);
        Activity a = Host.start(new Intent(app, RegWelcome.class).putExtra("PhoneNumber", d.phone).putExtra("PassWord", d.password), null);
        run(2500);
        return a;
    }

    @Test
    public void j7_locatedCityOffersOrganisationsAndTheChosenOneGoesOn() {
        State.Driver d = backend.addDriver("13711020701", "pw123456", 1);
        // A position that resolves to an opened city lists two organisations.
        regWelcome(d, 36.0664, 120.3830);
        assertTrue(Host.texts().contains("市南区"));
        assertTrue(Host.texts().contains("青岛出租车服务中心"));
        RecyclerView orgs = Host.top().findViewById(R.id.list);
        assertEquals(2, orgs.getAdapter().getItemCount());
        // Tapping the second row passes org 1002, its name, OCR flag 0, the district code and the
        // city to RegGetReady. It also saves orgid and adcode on the driver record.
        orgs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_ll).performClick();
        run(1000);
        assertEquals(RegGetReady.class, Host.top().getClass());
        RegGetReady ready = (RegGetReady) Host.top();
        assertEquals(1002, ready.OrgID);
        assertEquals("青岛网约车服务", ready.OrgName);
        assertEquals(0, ready.OCREnable);
        assertEquals("370202", ready.ADCode);
        assertEquals("青岛市", ready.City);
        assertEquals(1002, d.orgid);
        assertEquals("370202", d.adcode);
    }

    @Test
    public void j7_cityNotOpenKeepsSubmitDisabled() {
        State.Driver d = backend.addDriver("13711020702", "pw123456", 1);
        // A position in a city with no service shows the notice and keeps submit disabled.
        regWelcome(d, 22.5410, 114.0504);
        assertTrue(Host.texts().contains("福田区"));
        assertFalse(Host.top().findViewById(R.id.RegWel_SubMit).isEnabled());
        assertTrue(Host.texts().contains("当前城市未开通，敬请期待！"));
    }

    @Test
    public void j7_locationRefusedCityPickedByHand() {
        State.Driver d = backend.addDriver("13711020703", "pw123456", 1);
        // No location permission is granted here. Tapping the location row first shows an
        // explanatory popup, and cancelling it opens the manual city picker.
        Host.start(new Intent(app, RegWelcome.class).putExtra("PhoneNumber", d.phone).putExtra("PassWord", d.password), null);
        run(500);
        click(R.id.RegWel_Loc_LL);
        assertTrue(Host.texts().stream().anyMatch(t -> t.startsWith("您的位置信息将用于获取您的当前城市")));
        popupClick(R.id.dialog_cancel);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ((NumberPicker) picker.findViewById(R.id.Picker_District)).setValue(1);
        picker.findViewById(R.id.Picker_OK).performClick();
        run(1500);
        assertTrue(Host.texts().contains("西城区"));
        assertTrue(Host.texts().contains("北京出租车服务中心"));
        click(R.id.RegWel_SubMit);
        assertEquals(RegGetReady.class, Host.top().getClass());
        assertEquals("110102", d.adcode);

        Host.top().finish();
        run(500);
        // Steps.offline runs the block with requests failing. The test then expects the network
        // toast and no progress bar left open.
        Steps.offline(() -> {
            click(R.id.RegWel_Loc_LL);
            popupClick(R.id.dialog_cancel);
            ShadowDialog.getLatestDialog().findViewById(R.id.Picker_OK).performClick();
            run(1000);
        });
        assertEquals("网络连接失败！", toast());
        assertNull(BaseActivity.loadingProgressBar);
    }

    private void regForm(State.Driver d, String idNo) {
        // Starts RegGetReady as RegWelcome would, with OCR 0. "去注册" then opens the manual form
        // OCRReg, which is filled field by field and submitted.
        Host.start(new Intent(app, RegGetReady.class).putExtra("PhoneNumber", d.phone).putExtra("PassWord", d.password)
                .putExtra("Province", "北京市").putExtra("City", "北京市").putExtra("District", "东城区").putExtra("Code", "110101")
                .putExtra("OrgName", "北京出租车服务中心").putExtra("OrgID", 3001L).putExtra("OrgType", "出租车").putExtra("OCR", 0), null);
        run(300);
        clickText("去注册");
        assertEquals(OCRReg.class, Host.top().getClass());
        type(R.id.OCRReg_Name, "王师傅");
        Host.top().findViewById(R.id.OCRReg_Male).performClick();
        type(R.id.OCRReg_IdNo, idNo);
        type(R.id.OCRReg_DriverType, "C1");
        type(R.id.OCRReg_CarNum, "京B12345");
        type(R.id.OCRReg_Owner, "王师傅");
        type(R.id.OCRReg_Seats, "5");
        type(R.id.OCRReg_VIN, "LSVAU2180N2000001");
        click(R.id.OCRReg_SubMit);
        run(1000);
    }

    @Test
    public void j8_registrationFormSubmittedThenApprovedDriverEntersMain() {
        State.Driver d = backend.addDriver("13711020801", "pw123456", 1);
        regForm(d, "110101199001010801");
        assertEquals(RegSuccess.class, Host.top().getClass());
        // After the form is submitted, the backend sets the driver to type 2 and stores the ID
        // number, vehicle and organisation.
        assertEquals(2, d.type);
        assertEquals("110101199001010801", d.licenseid);
        assertEquals("京B12345", d.vehicleno);
        assertEquals(3001, d.orgid);
        // approve() lets the pending driver in, so RegSuccess's OK button leads to MainActivity
        // with the name shown.
        assertTrue(backend.approve(d.phone));
        click(R.id.RegSuccess_OK);
        run(1500);
        assertEquals(MainActivity.class, Host.top().getClass());
        assertTrue(Host.texts().contains("王师傅"));
    }

    @Test
    public void j8_formRulesAndServerRefusalShown() {
        State.Driver d = backend.addDriver("13711020802", "pw123456", 1);
        // A 14-digit ID number is refused before any request, so the driver type stays at 1.
        regForm(d, "11010119900101");
        assertEquals("请输入正确的身份证号码！", toast());
        assertEquals(1, d.type);

        State.Driver other = backend.addDriver("13711020803", "pw123456", 3);
        // Another driver's ID number passes the local check but is refused by the backend, so the
        // form stays open and the type stays at 1.
        type(R.id.OCRReg_IdNo, other.licenseid);
        click(R.id.OCRReg_SubMit);
        run(1000);
        assertEquals(OCRReg.class, Host.top().getClass());
        assertEquals("该身份证号已注册", toast());
        assertEquals(1, d.type);
    }

    /**
     * Types the new number on Setting_Phone_2 and taps OK; that check happens before any captcha.
     */
    private void newPhone(String phone) {
        type(R.id.phone2_phone, phone);
        click(R.id.phone2_ok);
    }

    @Test
    public void j9_changePhoneWithCodeSentToNewNumber() throws Exception {
        State.Driver d = backend.addDriver("13711020901", "pw123456", 3);
        // A driver still at type 1 holds the new number, yet the change goes through.
        backend.addDriver("13711020909", "pw123456", 1);   // a registration never finished
        settingAccount(d.phone);
        click(R.id.layout_phone);
        // The current number appears masked, with only its first three and last four digits shown.
        assertTrue(Host.texts().contains("您当前的手机号为137∗∗∗∗0901"));
        click(R.id.phone1_ok);
        assertEquals(Setting_Phone_2.class, Host.top().getClass());
        newPhone("13711020909");
        slideCaptcha();
        assertEquals(Setting_Phone_3.class, Host.top().getClass());
        // The code goes to the new number. After it is accepted, the same driver record moves to
        // the new phone key, the old key is gone and the local session ends.
        typeCode(backend.smsCode("13711020909"), R.id.phone3_et1, R.id.phone3_et2, R.id.phone3_et3, R.id.phone3_et4);
        assertEquals(Login.class, Host.top().getClass());
        assertEquals("13711020909", d.phone);
        assertNull(backend.driver("13711020901"));
        assertEquals(d, backend.driver("13711020909"));
        assertFalse(new LocalSetting(app, "LoginState").GetBoolean("isLogin"));
    }

    @Test
    public void j9_usedNumberAndWrongCodeRefused() throws Exception {
        State.Driver d = backend.addDriver("13711020902", "pw123456", 3);
        backend.addDriver("13711020903", "pw123456", 3);
        settingAccount(d.phone);
        click(R.id.layout_phone);
        click(R.id.phone1_ok);
        // A number that a registered driver already holds is refused right away with a toast.
        newPhone("13711020903");
        assertEquals("该手机号已被使用！", toast());

        newPhone("13711020908");
        slideCaptcha();
        String code = backend.smsCode("13711020908");
        // A wrong code is refused; the screen stays on Setting_Phone_3 and the driver keeps the
        // old phone.
        typeCode(code.startsWith("9") ? "0000" : "9999", R.id.phone3_et1, R.id.phone3_et2, R.id.phone3_et3, R.id.phone3_et4);
        assertEquals("验证码输入不正确！", toast());
        assertEquals(Setting_Phone_3.class, Host.top().getClass());
        assertEquals("13711020902", d.phone);
    }

    @Test
    public void j10_changePasswordChecksRulesAndStoresIt() {
        State.Driver d = backend.addDriver("13711021001", "pw123456", 3);
        Activity account = settingAccount(d.phone);
        click(R.id.layout_pwd);
        // A digits-only password is refused locally, and the backend password stays unchanged.
        type(R.id.PassWord_ET, "123456");
        click(R.id.PassWord_SubMit);
        assertEquals("密码不符合复杂度要求！", ShadowToast.getTextOfLatestToast());
        assertEquals("pw123456", d.password);

        type(R.id.PassWord_ET, "Newpass88");
        click(R.id.PassWord_SubMit);
        run(1000);
        assertEquals("Newpass88", d.password);
        assertEquals("密码设置成功！", ShadowToast.getTextOfLatestToast());
        // A successful change shows its toast and returns to the same SettingAccount instance.
        assertEquals(account, Host.top());
    }

    @Test
    public void j11_devicesListedAndOtherDeviceDeleted() {
        State.Driver d = backend.addDriver("13711021101", "pw123456", 3);
        settingAccount(d.phone);
        // Adds a second device whose fields match what the device list shows: manufacturer, model,
        // android id and period.
        JsonObject other = new JsonObject();
        other.addProperty("manufacturer", "HUAWEI");
        other.addProperty("model", "P40");
        other.addProperty("androidid", "A1B2C3D4E5F60789");
        other.addProperty("period", 1700000000000L);
        d.devices.put("other-device", other);
        click(R.id.layout_device);
        run(1000);
        RecyclerView list = Host.top().findViewById(R.id.device_info_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Host.texts().contains("HUAWEI （P40）"));
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View delete = list.getChildAt(i).findViewById(R.id.listitem_device_delete);
            // Exactly one row may show its delete button. The assertNull fails the test if a
            // second row also shows one.
            if (delete.getVisibility() == View.VISIBLE) {
                assertNull(row);
                row = delete;
            }
        }
        row.performClick();
        run(500);
        assertTrue(Host.texts().contains("删除当前设备"));
        // After the confirm popup, the list and the driver record both drop to one device, and the
        // added device is the one removed.
        popupClick(R.id.dialog_ok);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, d.devices.size());
        assertFalse(d.devices.containsKey("other-device"));
    }

    @Test
    public void j12_deregisterRemovesAccountAndReturnsToLogin() {
        State.Driver d = backend.addDriver("13711021201", "pw123456", 3);
        settingAccount(d.phone);
        click(R.id.layout_disreg);
        // Deregister stays disabled until the agreement box is ticked.
        assertFalse(Host.top().findViewById(R.id.DisReg_SubMit).isEnabled());
        ((CheckBox) Host.top().findViewById(R.id.DisReg_Check)).setChecked(true);
        click(R.id.DisReg_SubMit);
        popupClick(R.id.dialog_ok);
        run(1500);
        // Once confirmed, the driver record is removed, the app returns to Login and isLogin is
        // cleared.
        assertNull(backend.driver(d.phone));
        assertEquals(Login.class, Host.top().getClass());
        assertFalse(new LocalSetting(app, "LoginState").GetBoolean("isLogin"));
    }

    @Test
    public void j12_deregisterRefusedWhileOnline() {
        State.Driver d = backend.addDriver("13711021202", "pw123456", 3);
        settingAccount(d.phone);
        // Marks the driver as working after the account screen is open, so the deregister request
        // meets the backend's refusal.
        d.working = true;
        click(R.id.layout_disreg);
        ((CheckBox) Host.top().findViewById(R.id.DisReg_Check)).setChecked(true);
        click(R.id.DisReg_SubMit);
        popupClick(R.id.dialog_ok);
        assertEquals("请先收车再注销", toast());
        assertEquals(d, backend.driver(d.phone));
        assertTrue(new LocalSetting(app, "LoginState").GetBoolean("isLogin"));
    }

    @Test
    public void j13_logOutEndsSessionAndReturnsToLogin() {
        State.Driver d = backend.addDriver("13711021301", "pw123456", 3);
        loggedIn(d.phone);
        Host.start(new Intent(app, MainActivity.class).putExtra("PhoneNumber", d.phone), null);
        run(2500);
        // Opening MainActivity gives the driver a session token, which logging out clears again.
        assertNotNull(d.token);
        click(R.id.Main_PersonCenter);
        click(R.id.Person_Setting);
        click(R.id.Setting_Exit);
        // The logout confirm popup shows its question along with its cancel and OK labels.
        assertTrue(Host.texts().containsAll(Arrays.asList("确认退出？", "取消", "确定")));
        popupClick(R.id.dialog_ok);
        run(1000);
        assertNull(d.token);
        assertEquals(Login.class, Host.top().getClass());
        assertFalse(new LocalSetting(app, "LoginState").GetBoolean("isLogin"));
    }
}
