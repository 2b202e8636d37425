package com.Dalrevex.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.Dalrevex.Driver.Steps.busy;
import static com.Dalrevex.Driver.Steps.main;
import static com.Dalrevex.Driver.Steps.toast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Activity.AIDemo;
import com.Dalrevex.Driver.Activity.CarInfo;
import com.Dalrevex.Driver.Activity.CarModify;
import com.Dalrevex.Driver.Activity.CompanySelect;
import com.Dalrevex.Driver.Activity.ImageTypeSelect;
import com.Dalrevex.Driver.Activity.ImageUpLoader;
import com.Dalrevex.Driver.Activity.OCRTakePhoto;
import com.Dalrevex.Driver.Activity.Classes;
import com.Dalrevex.Driver.Activity.ContactUs;
import com.Dalrevex.Driver.Activity.Demo;
import com.Dalrevex.Driver.Activity.DemoNoTitle;
import com.Dalrevex.Driver.Activity.FeedBack;
import com.Dalrevex.Driver.Activity.InviteHistoryList;
import com.Dalrevex.Driver.Activity.LocationSearchV2;
import com.Dalrevex.Driver.Activity.LocationSelect;
import com.Dalrevex.Driver.Activity.MainActivity;
import com.Dalrevex.Driver.Activity.MessageCenter;
import com.Dalrevex.Driver.Activity.MeterDemo;
import com.Dalrevex.Driver.Activity.OrderTest;
import com.Dalrevex.Driver.Activity.PersonCenter;
import com.Dalrevex.Driver.Activity.Setting;
import com.Dalrevex.Driver.Activity.SettingCommon;
import com.Dalrevex.Driver.Activity.Setting_Invite;
import com.Dalrevex.Driver.Activity.Setting_Map;
import com.Dalrevex.Driver.Activity.Standardization;
import com.Dalrevex.Driver.Activity.Suit;
import com.Dalrevex.Driver.Activity.Update;
import com.Dalrevex.Driver.Activity.VehicleCenter;
import com.Dalrevex.Driver.Activity.WalletDemo;
import com.Dalrevex.Driver.Activity.WebBrower;
import com.Dalrevex.Driver.Activity.WebReg;
import com.Dalrevex.Driver.Activity.WorkingActivity;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Utils.DataBase.DatabaseHelper;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stub.Backend;
import stub.Host;
import stub.StandIns;
import stub.State;

/** Vehicle, documents, messages, information and support jobs. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
    /**
     * Set by boot before every test; it receives the camera permission grant and serves as the
     * context for LocalSetting, DatabaseHelper and plain intents.
     */
    private Application app;

    @Before
    public void boot() throws Exception {
        app = Host.boot();
    }

    /**
     * Clicks the view with this id, then runs 1500 ms of device time so the started activity can
     * come up. It returns the top activity only after asserting its class, so a click that opens a
     * different screen, or none, fails right here.
     */
    private static Activity open(Activity from, int id, Class<?> expected) {
        from.findViewById(id).performClick();
        Host.run(1500);
        assertEquals(expected, Host.top().getClass());
        return Host.top();
    }

    private Activity setting(String phone) {
        // Chains MainActivity, PersonCenter and Setting; each hop asserts its class, so a broken
        // link names the screen that failed to open.
        return open(open(main(phone), R.id.Main_PersonCenter, PersonCenter.class), R.id.Person_Setting, Setting.class);
    }

    /** Goes online (MainService binds the push session) and back off duty to MainActivity. */
    private Activity onlineAndBack(String phone) {
        // The push session is bound only while WorkingActivity runs, so the notice tests come here
        // first to have a bound phone before anything is pushed.
        Activity main = main(phone);
        open(main, R.id.Main_Work, WorkingActivity.class);
        // Checked before going off duty, because a later push can only reach the app if this
        // binding was made.
        assertTrue(StandIns.push().isBound(phone));
        Host.top().findViewById(R.id.Working_Stop).performClick();
        Host.run(1500);
        assertEquals(MainActivity.class, Host.top().getClass());
        return main;
    }

    /**
     * Backend keeps its State in a private field named "state". Callers synchronize on the
     * returned object whenever they read or change it, as the backend's own threads use it too.
     */
    private static State state() throws Exception {
        Field f = Backend.class.getDeclaredField("state");
        f.setAccessible(true);
        return (State) f.get(StandIns.backend());
    }

    /**
     * Depth-first search for a shown TextView whose whole text equals the given text. Children are
     * tried from last to first, so a child drawn later, and so lying on top, wins over an earlier
     * one with the same text; null when nothing matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the visible text (topmost window first), or the list row holding it. */
    private static void click(String text) {
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        // Windows are walked from last to first, since later windows lie on top, so a dialog's
        // button wins over the same text in the activity below it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).isShown() ? find(roots.get(i), text) : null;
            if (v != null) {
                View row = v;
                // Climbs from the matched text to its first clickable ancestor, but stops below a
                // RecyclerView. That way a list row gets the click, not the list; a text with no
                // clickable ancestor is clicked itself, or its topmost ancestor is.
                while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                row.performClick();
                return;
            }
        }
        // The failure lists every text on screen, which shows at once whether the text is missing
        // or just worded differently.
        throw new AssertionError("not shown: " + text + " in " + Host.texts());
    }

    /**
     * The host's camera binds, but Robolectric's capture sessions deliver no frames or results, so the shot CameraX would save is written to the file
     * the screen captures into for its mode and reported saved; crop, compress, upload and OCR run as the screen does.
     */
    private static void shoot(OCRTakePhoto screen) throws Exception {
        // Indexed by the screen's OCRMode to build the same file name the screen captures into.
        // For example, mode 3 gives RandomStr + "XCZ1" + ".png", which the upload later stores
        // under ossKey(phone, "XCZ1.png"), as j54 checks.
        String[] names = {"SFZ1", "SFZ2", "JSZ", "XCZ1", "XCZ2", "CAR", "ZGZ", "YSZ", ""};
        screen.photoFile = new File(screen.getFilesDir(), "/temp/" + screen.RandomStr + names[screen.OCRMode] + ".png");
        // A single-colour 1280 by 720 frame stands for the shot; only the file's presence matters
        // downstream, not what it shows.
        Bitmap shot = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(screen.photoFile)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Sent only after the file is fully written, so the screen finds the file when it reacts
        // to message 0. The 500 ms lets it show the preview before tack_ok confirms, and the 3000
        // ms lets crop, upload and OCR finish.
        screen.handler.sendEmptyMessage(0);
        Host.run(500);
        screen.findViewById(R.id.tack_ok).performClick();
        Host.run(3000);
    }

    /**
     * Clicks a document slot and asserts that the camera screen opened for it; shoot then expects
     * this screen on top.
     */
    private static OCRTakePhoto camera(View slot) {
        slot.performClick();
        Host.run(1000);
        assertEquals(OCRTakePhoto.class, Host.top().getClass());
        return (OCRTakePhoto) Host.top();
    }

    /** CarInfo to CarModify, with the camera allowed. */
    private Activity carModify(String phone) {
        // Granted before any screen opens, so CarModify's document slots can start OCRTakePhoto.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Activity person = open(main(phone), R.id.Main_PersonCenter, PersonCenter.class);
        Host.run(500);
        Activity info = open(person, R.id.Person_Car, CarInfo.class);
        Host.run(1000);
        Activity modify = open(info, R.id.Car_Info_Modify, CarModify.class);
        Host.run(1000);
        return modify;
    }

    /**
     * Builds the store key the app gives an upload: "regimage/", the driver's region, "/", then
     * the RandomStr kept in the phone's RegInfo local setting, then the suffix. For example,
     * suffix "YSZ.png" yields regimage/<region>/<RandomStr>YSZ.png.
     */
    private static String ossKey(String phone, String suffix) {
        State.Driver d = StandIns.backend().driver(phone);
        String random = new LocalSetting(RuntimeEnvironment.getApplication(), phone + "RegInfo").GetString("RandomStr");
        return "regimage/" + d.region + "/" + random + suffix;
    }

    /**
     * Dispatches a real down and up pair, 50 ms apart, at the view's centre. It is used for a view
     * driven by touch events rather than performClick, and it needs the view laid out, since width
     * and height place the touch.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /**
     * The vehicle screen must show the backend's plate number, company and driver name, and its
     * state label must read the normal-state text.
     */
    @Test
    public void j52_vehicleInfoShowsTheServersRecord() {
        String phone = "13800000052";
        Activity person = open(main(phone), R.id.Main_PersonCenter, PersonCenter.class);
        open(person, R.id.Person_Car, CarInfo.class);
        Host.run(1000);
        State.Driver d = StandIns.backend().driver(phone);
        List<String> texts = Host.texts();
        assertTrue(texts.toString(), texts.contains(d.vehicleno));
        assertTrue(texts.contains("青岛交运出租汽车有限公司"));
        assertTrue(texts.contains(d.name));
        assertEquals("正常", ((TextView) Host.top().findViewById(R.id.Car_Info_State)).getText().toString());
    }

    /**
     * Company is picked on CompanySelect, which hands back to CarModify. A submit with no photos
     * is refused, then five shots are taken, with the licence twice for its two pages. A plate
     * that differs from the OCR reading is refused, and the read plate is then accepted; the
     * backend record, store objects and CarInfo must all show the change.
     */
    @Test
    public void j53_vehicleIsModifiedWithItsDocuments() throws Exception {
        String phone = "13800000053";
        Activity modify = carModify(phone);
        click("请选择所属公司");
        Host.run(1000);
        assertEquals(CompanySelect.class, Host.top().getClass());
        click("青岛网约出行有限公司");
        Host.run(1000);
        assertEquals(modify, Host.top());

        modify.findViewById(R.id.Car_Modify_SubMit).performClick();
        Host.run(600);
        assertEquals(Host.texts().toString(), "请拍照并上传行车证正本！", toast());

        OCRTakePhoto licence = camera(modify.findViewById(R.id.Reg_XingCheZheng1));
        // The licence camera stays open after the front page and takes the back page on the second
        // shot, so it is shot twice.
        shoot(licence);
        shoot(licence);
        shoot(camera(modify.findViewById(R.id.Reg_Car_Photo)));
        shoot(camera(modify.findViewById(R.id.Reg_ZiGeZheng)));
        shoot(camera(modify.findViewById(R.id.Reg_YunShuZheng)));
        assertEquals(modify, Host.top());
        ((EditText) modify.findViewById(R.id.Reg_Car_Name)).setText("青岛网约出行有限公司");
        EditText plate = modify.findViewById(R.id.Reg_Car_Num);
        // Keeps the plate that OCR filled in, so restoring it later matches the plate read from
        // the licence.
        String read = plate.getText().toString();
        plate.setText("鲁B00000");
        modify.findViewById(R.id.Car_Modify_SubMit).performClick();
        Host.run(600);
        assertEquals("牌照号码与证件照中的牌照号码不符！", toast());
        plate.setText(read);
        modify.findViewById(R.id.Car_Modify_SubMit).performClick();
        Host.run(2000);

        // A saved modification returns the driver to PersonCenter.
        assertEquals(PersonCenter.class, Host.top().getClass());
        State.Driver d = StandIns.backend().driver(phone);
        assertEquals("青岛网约出行有限公司", d.vehicle.get("CompanyName").getAsString());
        assertEquals("青岛网约出行有限公司", d.vehicle.get("OwnerName").getAsString());
        assertEquals(ossKey(phone, "YSZ.png"), d.vehicle.get("YSZPath").getAsString());
        // Each document path in the saved record must name an object that the upload actually put
        // in the store.
        for (String k : new String[]{"XCZPath1", "XCZPath2", "CarPath", "ZGZPath", "YSZPath"}) {
            assertNotNull(k, StandIns.oss().get(d.vehicle.get(k).getAsString()));
        }
        open(Host.top(), R.id.Person_Car, CarInfo.class);
        Host.run(1000);
        assertTrue(Host.texts().contains("青岛网约出行有限公司"));
    }

    /**
     * With the driver's organisation id changed to 1002 after login, clicking modify on CarInfo is
     * refused with a toast and the screen stays open.
     */
    @Test
    public void vehicleModifyNeedsACompanyThatReadsDocuments() throws Exception {
        String phone = "13800000153";
        Activity person = open(main(phone), R.id.Main_PersonCenter, PersonCenter.class);
        // Changed under the State lock, because the backend's threads read the same record.
        synchronized (state()) {
            StandIns.backend().driver(phone).orgid = 1002;
        }
        Activity info = open(person, R.id.Person_Car, CarInfo.class);
        Host.run(1000);
        info.findViewById(R.id.Car_Info_Modify).performClick();
        Host.run(1000);
        assertEquals("当前公司未启用证件识别模块！", toast());
        assertEquals(info, Host.top());
    }

    /**
     * After the front shot the same camera screen asks for the back page, and the XCZ1 upload is
     * already in the store. The second shot closes the screen and uploads XCZ2. OCR fills the
     * plate and carry fields, and the front key is saved in RegInfo.
     */
    @Test
    public void j54_licencePhotographedBothSidesIsUploadedAndRead() throws Exception {
        String phone = "13800000054";
        Activity modify = carModify(phone);
        OCRTakePhoto licence = camera(modify.findViewById(R.id.Reg_XingCheZheng1));
        assertTrue(Host.texts().contains("行车证正本页"));
        shoot(licence);
        assertTrue(Host.texts().toString(), Host.texts().contains("行车证副本页"));
        assertNotNull(StandIns.oss().get(ossKey(phone, "XCZ1.png")));
        shoot(licence);
        assertTrue(licence.isDestroyed());
        assertNotNull(StandIns.oss().get(ossKey(phone, "XCZ2.png")));
        State.Driver d = StandIns.backend().driver(phone);
        assertEquals(d.vehicleno, ((EditText) modify.findViewById(R.id.Reg_Car_Num)).getText().toString());
        assertEquals("5", ((EditText) modify.findViewById(R.id.Reg_Car_Carry)).getText().toString());
        assertEquals(ossKey(phone, "XCZ1.png"), new LocalSetting(app, phone + "RegInfo").GetString("XCZ1"));
    }

    /**
     * A notice pushed with a button text lists it in MessageCenter. Its button opens
     * ImageUpLoader, where the type is picked on ImageTypeSelect. A submit with no photo saves
     * nothing, and an expired token is refused. A valid submit closes the uploader, marks the
     * notice handled and stores the image under the notice's uuid.
     */
    @Test
    public void j55_noticeOpensTheUploaderWhereTheTypeIsChosen() throws Exception {
        String phone = "13800000055";
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Activity main = onlineAndBack(phone);
        JsonObject notice = new JsonObject();
        // The uuid is the key under which the backend later files the uploaded image, as checked
        // below.
        notice.addProperty("uuid", "notice-0055");
        notice.addProperty("title", "计价器检查");
        notice.addProperty("msg", "请上传计价器照片");
        notice.addProperty("url", "");
        notice.addProperty("period", System.currentTimeMillis());
        notice.addProperty("channel", "3");
        notice.addProperty("btntext", "上传照片");
        assertTrue(StandIns.push().send(phone, 1, notice.toString()));
        Host.run(1500);
        open(main, R.id.Main_MessageCenter, MessageCenter.class);
        click("上传照片");
        Host.run(1500);
        Activity uploader = Host.top();
        assertEquals(ImageUpLoader.class, uploader.getClass());
        assertTrue(Host.texts().contains("计价器"));
        click("计价器");
        Host.run(1000);
        assertEquals(ImageTypeSelect.class, Host.top().getClass());
        click("车内环境");
        Host.run(1000);
        assertEquals(uploader, Host.top());
        assertTrue(Host.texts().toString(), Host.texts().contains("车内环境"));
        // Submitting before any photo is taken must leave the uploader open with no image record
        // for this notice.
        uploader.findViewById(R.id.Uploader_SubMit).performClick();
        Host.run(1000);
        assertEquals(uploader, Host.top());
        State st = state();
        synchronized (st) {
            assertFalse(st.images.containsKey("notice-0055"));
        }

        OCRTakePhoto photo = camera(uploader.findViewById(R.id.Uploader_IMG));
        assertNotNull(photo.imageCapture);
        shoot(photo);
        assertEquals(uploader, Host.top());
        String token = DriverAPP.getInstance().getToken();
        // The token is swapped before the click and restored only after Host.run, so the request
        // carries the bad token while the retry below uses the real one.
        DriverAPP.getInstance().setToken("ended");
        uploader.findViewById(R.id.Uploader_SubMit).performClick();
        Host.run(1500);
        DriverAPP.getInstance().setToken(token);
        assertEquals("登录已失效，请重新登录", toast());
        assertEquals(uploader, Host.top());
        uploader.findViewById(R.id.Uploader_SubMit).performClick();
        Host.run(1500);
        // A successful upload closes the uploader, and the message list shows the handled label.
        assertTrue(uploader.isDestroyed());
        assertTrue(Host.texts().contains("已处理"));
        synchronized (st) {
            assertEquals(ossKey(phone, ".png"), st.images.get("notice-0055").get("path").getAsString());
            assertEquals("车内环境", st.images.get("notice-0055").get("typename").getAsString());
        }
        assertNotNull(StandIns.oss().get(ossKey(phone, ".png")));
    }

    /**
     * A notice sent through the backend appears in MessageCenter, and deleting it with
     * confirmation removes it from the screen and from the local Notify table.
     */
    @Test
    public void j56_pushedNoticeIsListedAndCanBeDeleted() throws Exception {
        String phone = "13800000056";
        Activity main = onlineAndBack(phone);
        assertTrue(StandIns.backend().notify(phone, "年检通知", "请于月底前完成车辆年检", ""));
        Host.run(1500);
        open(main, R.id.Main_MessageCenter, MessageCenter.class);
        assertTrue(Host.texts().toString(), Host.texts().contains("年检通知"));
        assertTrue(Host.texts().contains("请于月底前完成车辆年检"));

        Host.top().findViewById(R.id.notify_close).performClick();
        Host.run(300);
        click("确定");
        Host.run(500);
        assertFalse(Host.texts().contains("年检通知"));
        String licence = StandIns.backend().driver(phone).licenseid;
        // The app keeps notices in a database named after the driver's licence id; after deletion,
        // count(*) over Notify must be 0.
        try (Cursor c = new DatabaseHelper(app, licence).getReadableDatabase().rawQuery("select count(*) from Notify", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    /**
     * The lessons list shows its title and three lessons; clicking one opens WebBrower with a URL
     * ending in doc/class/1_1.html.
     */
    @Test
    public void j57_classesListOpensTheLessonPage() {
        Activity person = open(main("13800000057"), R.id.Main_PersonCenter, PersonCenter.class);
        open(person, R.id.Person_Class, Classes.class);
        Host.run(1000);
        assertTrue(Host.texts().toString(), Host.texts().containsAll(List.of("司机课堂", "新司机入门", "安全驾驶", "夜间行车")));
        click("夜间行车");
        Host.run(1500);
        assertEquals(WebBrower.class, Host.top().getClass());
        assertTrue(Host.top().getIntent().getStringExtra("URL").endsWith("doc/class/1_1.html"));
    }

    /**
     * The invite text must carry the plate and the last six characters of the licence id; for an
     * 18-character id, substring starts at index 12. A sent invite clears the phone field and
     * appears masked in the history list.
     */
    @Test
    public void j58_invitationIsSentAndListed() throws Exception {
        String phone = "13800000058";
        Activity setting = setting(phone);
        State.Driver d = StandIns.backend().driver(phone);
        Activity invite = open(setting, R.id.layout_invite, Setting_Invite.class);
        Host.run(1000);
        String text = ((TextView) invite.findViewById(R.id.Invite_txt)).getText().toString();
        assertTrue(text, text.contains(d.vehicleno) && text.contains(d.licenseid.substring(d.licenseid.length() - 6)));
        EditText passenger = invite.findViewById(R.id.Invite_Phone);
        passenger.setText("13912345678");
        invite.findViewById(R.id.Invite_SubMit).performClick();
        Host.run(1000);
        assertEquals("邀请成功", toast());
        assertEquals("", passenger.getText().toString());
        assertEquals(invite, Host.top());
        open(invite, R.id.Invite_History, InviteHistoryList.class);
        Host.run(1000);
        assertTrue(Host.texts().toString(), Host.texts().contains("乘客号码：139∗∗∗∗5678"));
        assertTrue(Host.texts().contains("推荐状态：已推荐"));
    }

    /**
     * The contact number comes from the driver's organisation. Tapping it hands a dial intent
     * outside the app, which Host.outside captures.
     */
    @Test
    public void j59_contactUsShowsTheOrganisationsPhoneAndDials() {
        Activity contact = open(setting("13800000059"), R.id.layout_contact_us, ContactUs.class);
        assertTrue(Host.texts().contains("0532-80000001"));
        contact.findViewById(R.id.contactus_phone).performClick();
        Host.run(300);
        Intent dial = Host.outside();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0532-80000001", dial.getDataString());
    }

    /**
     * Rules open at the backend URL plus doc/guize.html with its title, and the agreement URL ends
     * with a name query.
     */
    @Test
    public void j60_rulesAndAgreementOpenInTheBrowser() {
        Activity setting = setting("13800000060");
        open(setting, R.id.layout_guize, WebBrower.class);
        assertEquals(StandIns.backend().url() + "doc/guize.html", Host.top().getIntent().getStringExtra("URL"));
        assertEquals("使用规则", Host.top().getIntent().getStringExtra("title"));
        // Finishing the browser and running 500 ms puts Setting back on top, which the next open
        // needs for its class check.
        Host.top().finish();
        Host.run(500);
        open(setting, R.id.layout_xieyi, WebBrower.class);
        assertTrue(Host.top().getIntent().getStringExtra("URL").endsWith("?name=青岛出租车服务中心"));
    }

    /**
     * An empty feedback is refused with a toast. A filled one is sent, closes the screen and is
     * kept by the backend with the driver's licence id and text.
     */
    @Test
    public void j61_feedbackIsSentAndEmptyOneRefused() throws Exception {
        String phone = "13800000061";
        Activity feedback = open(setting(phone), R.id.layout_feedback, FeedBack.class);
        feedback.findViewById(R.id.FeedBack_SubMit).performClick();
        Host.run(600);
        assertEquals("请输入反馈内容", toast());
        ((EditText) feedback.findViewById(R.id.FeedBack_Content)).setText("听单时偶尔没有声音");
        feedback.findViewById(R.id.FeedBack_SubMit).performClick();
        Host.run(1500);
        assertTrue(feedback.isDestroyed());
        String licence = StandIns.backend().driver(phone).licenseid;
        State st = state();
        synchronized (st) {
            assertTrue(st.feedback.stream().anyMatch(f -> f.get("licenseid").getAsString().equals(licence)
                    && f.get("content").getAsString().equals("听单时偶尔没有声音")));
        }
    }

    @Test
    public void j62_updateHistoryAndNewVersionOffered() {
        Activity update = open(setting("13800000062"), R.id.layout_app_update, Update.class);
        Host.run(1000);
        assertTrue(Host.texts().toString(), Host.texts().toString().contains("首个版本"));
        // One above the app's VERSION_CODE, so the check treats it as newer; the download URL only
        // needs to serve some bytes to be saved as the apk.
        StandIns.backend().setLatestVersion(BuildConfig.VERSION_CODE + 1, "9.9.9", StandIns.backend().url() + "doc/guize.html", "修复已知问题");
        update.findViewById(R.id.Update_Check).performClick();
        Host.run(1500);
        assertTrue(Host.texts().toString(), Host.texts().contains("发现新版本。"));
        assertTrue(Host.texts().toString(), Host.texts().toString().contains("版本：V9.9.9"));
        click("立即更新");
        Host.run(2000);
        Intent install = Host.outside();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name is the version name plus "-update.apk" in the app's external downloads
        // folder, and a nonzero length shows the download finished.
        assertTrue(new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "9.9.9-update.apk").length() > 0);
    }

    /**
     * Map and dial types chosen in general settings are written to LocalSetting. Setting_Map shows
     * the same stored map type, and choosing its second option stores 0.
     */
    @Test
    public void j63_generalAndMapSettingsAreKept() {
        Activity main = main("13800000063");
        Activity person = open(main, R.id.Main_PersonCenter, PersonCenter.class);
        Activity setting = open(person, R.id.Person_Setting, Setting.class);
        Activity common = open(setting, R.id.layout_tongyong, SettingCommon.class);
        LocalSetting local = DriverAPP.getInstance().GetLocalSetting();
        common.findViewById(R.id.setting_map_type_1).performClick();
        tap(common.findViewById(R.id.setting_dial_type));
        Host.run(300);
        assertEquals(1, local.GetInt("MapType"));
        assertEquals(1, local.GetInt("DialType"));
        // Closing the three stacked screens leaves MainActivity on top, as open requires before it
        // clicks Main_SettingMap.
        for (Activity a : new Activity[]{common, setting, person}) {
            a.finish();
        }
        Host.run(500);
        Activity map = open(main, R.id.Main_SettingMap, Setting_Map.class);
        assertTrue(((RadioButton) map.findViewById(R.id.setting_map_type_1)).isChecked());
        map.findViewById(R.id.setting_map_type_2).performClick();
        assertEquals(0, local.GetInt("MapType"));
    }

    /**
     * Before the driver has ever gone online, the push check reports failure. After going on and
     * off duty it reports normal, and the network, location and permission rows read normal too.
     */
    @Test
    public void j64_selfDiagnosisChecksThePushSession() throws Exception {
        String phone = "13800000064";
        Activity main = main(phone);
        Activity person = open(main, R.id.Main_PersonCenter, PersonCenter.class);
        assertEquals("失败", diagnose(open(person, R.id.Person_Test, OrderTest.class)));
        Host.top().finish();
        person.finish();
        Host.run(500);
        open(main, R.id.Main_Work, WorkingActivity.class);
        Host.top().findViewById(R.id.Working_Stop).performClick();
        Host.run(1500);
        person = open(main, R.id.Main_PersonCenter, PersonCenter.class);
        Activity test = open(person, R.id.Person_Test, OrderTest.class);
        assertEquals("正常", diagnose(test));
        // the verdict passes: network (ping), location and permissions are sound as well
        for (int id : new int[]{R.id.Test_NetWork_State, R.id.Test_Location_State, R.id.Test_Permission_State}) {
            assertEquals("正常", ((TextView) test.findViewById(id)).getText().toString());
        }
    }

    /** Runs the check; the device clock waits for each reply, since the screen reads the push result 1000 ms after asking. */
    private static String diagnose(Activity test) throws InterruptedException {
        // Loops up to 300 rounds, at most 15 s of device time. Each round first waits in real
        // time, up to 500 × 20 ms, while OkHttp calls are running or queued, as replies arrive on
        // real threads, then advances 50 ms. It stops on either verdict and otherwise returns
        // whatever text is there.
        test.findViewById(R.id.CircleView).performClick();
        TextView push = test.findViewById(R.id.Test_Push_State);
        for (int i = 0; i < 300 && !List.of("正常", "失败").contains(push.getText().toString()); i++) {
            for (int wait = 0; wait < 500 && busy(); wait++) {
                Thread.sleep(20);
            }
            Host.run(50);
        }
        return push.getText().toString();
    }

    /**
     * The log upload toasts success, and the backend keeps an entry for route d/xlog named by the
     * driver's licence id.
     */
    @Test
    public void j65_logsAreZippedAndUploaded() throws Exception {
        String phone = "13800000065";
        Activity person = open(main(phone), R.id.Main_PersonCenter, PersonCenter.class);
        person.findViewById(R.id.Person_UploadLog).performClick();
        Host.run(2000);
        assertEquals("上传成功", toast());
        String licence = StandIns.backend().driver(phone).licenseid;
        State st = state();
        synchronized (st) {
            JsonObject log = st.logs.stream().filter(l -> l.get("route").getAsString().equals("d/xlog")
                    && l.get("Name").getAsString().equals(licence)).findFirst().get();
            // Whitespace is stripped because Java's basic Base64 decoder rejects characters
            // outside its alphabet; the decoded bytes must start with "PK", the zip signature.
            byte[] zip = Base64.getDecoder().decode(log.get("XLog").getAsString().replaceAll("\\s", ""));
            assertEquals("PK", new String(zip, 0, 2));
        }
    }

    /**
     * Screens that no path in the app reaches are started straight from an intent. Each must
     * become the top activity with its window shown; LocationSearchV2 is started with a "name"
     * extra.
     */
    @Test
    public void j66_unreachedScreensStartFromTheirManifestEntry() {
        main("13800000066");
        for (Class<?> cls : new Class<?>[]{AIDemo.class, MeterDemo.class, Demo.class, DemoNoTitle.class, WalletDemo.class,
                Standardization.class, WebReg.class, LocationSearchV2.class, LocationSelect.class, VehicleCenter.class, Suit.class}) {
            Intent intent = new Intent(app, cls);
            if (cls == LocationSearchV2.class) {
                intent.putExtra("name", "五四广场");
            }
            Activity a = Host.start(intent, null);
            Host.run(500);
            assertEquals(cls, Host.top().getClass());
            assertTrue(cls.getSimpleName(), a.getWindow().getDecorView().isShown());
        }
    }
}
