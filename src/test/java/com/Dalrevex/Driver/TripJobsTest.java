package com.Dalrevex.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import static com.Dalrevex.Driver.Steps.main;
import static com.Dalrevex.Driver.Steps.onTop;
import static com.Dalrevex.Driver.Steps.shown;
import static com.Dalrevex.Driver.Steps.toast;
import static com.Dalrevex.Driver.Steps.until;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Activity.Alarm;
import com.Dalrevex.Driver.Activity.AssignOrder;
import com.Dalrevex.Driver.Activity.DriverPool;
import com.Dalrevex.Driver.Activity.DriverQueueInfo;
import com.Dalrevex.Driver.Activity.DriverReturn;
import com.Dalrevex.Driver.Activity.MainActivity;
import com.Dalrevex.Driver.Activity.OrderCancel;
import com.Dalrevex.Driver.Activity.OrderDetail;
import com.Dalrevex.Driver.Activity.OrderFinish;
import com.Dalrevex.Driver.Activity.OrderMore;
import com.Dalrevex.Driver.Activity.OrderPay;
import com.Dalrevex.Driver.Activity.OrderRating;
import com.Dalrevex.Driver.Activity.OrderReturnList;
import com.Dalrevex.Driver.Activity.OrderSetting;
import com.Dalrevex.Driver.Activity.OrderView;
import com.Dalrevex.Driver.Activity.PersonCenter;
import com.Dalrevex.Driver.Activity.WorkingActivity;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.amap.api.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.Host;
import stub.StandIns;
import stub.State;

/** Trip, queue and push jobs. */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
    /**
     * Application returned by Host.boot, kept for permission grants, the files directory and
     * system services.
     */
    private Application app;

    @Before
    public void boot() throws Exception {
        app = Host.boot();
        // the list is static: a new process starts without return orders
        DriverAPP.ReturnOrderList = new ArrayList<>();
    }

    /**
     * Clears the static list again so return orders created by a test cannot reach whatever runs
     * next in the same JVM.
     */
    @After
    public void clearReturnOrders() {
        DriverAPP.ReturnOrderList = new ArrayList<>();
    }

    /**
     * Default start point used by most tests; tests that depend on being inside or outside a
     * region, or near or far from an order, pass coordinates explicitly.
     */
    private WorkingActivity online(String phone) {
        return online(phone, 36.067, 120.383);
    }

    private WorkingActivity online(String phone, double lat, double lng) {
        main(phone, lat, lng).findViewById(R.id.Main_Work).performClick();
        until(() -> Host.top() instanceof WorkingActivity && StandIns.push().isBound(phone));
        Host.moveTo(lat + 0.0001, lng + 0.0001);
        Host.run(1000);
        assertEquals(WorkingActivity.class, Host.top().getClass());
        return (WorkingActivity) Host.top();
    }

    /**
     * Has the backend assign a fixed order to this driver and returns its serial, which tests use
     * to read the order's events. Both activity switches are awaited, because assignment and
     * acceptance arrive asynchronously.
     */
    private String accept(String phone, String passenger) {
        String serial = StandIns.backend().assignOrder(phone, "五四广场", "青岛火车站", 36.0617, 120.3846, "Android", passenger);
        until(() -> Host.top() instanceof AssignOrder);
        assertEquals(AssignOrder.class, Host.top().getClass());
        Host.top().findViewById(R.id.AssignOrder_Accept).performClick();
        until(() -> Host.top() instanceof OrderDetail);
        assertEquals(OrderDetail.class, Host.top().getClass());
        return serial;
    }

    /**
     * Each click moves the order one step, and the backend's last event follows the count. For
     * example, next(2) after accepting leaves lastEvent at 2, and the third click leads to payment
     * or finishing.
     */
    private void next(int times) {
        for (int i = 0; i < times; i++) {
            Host.top().findViewById(R.id.OrderDetail_Next).performClick();
            Host.run(1500);
        }
    }

    /**
     * Looks the view up through Steps.onTop, so dialog buttons such as dialog_ok can be clicked
     * the same way as activity views.
     */
    private void click(int id) {
        onTop(id).performClick();
        Host.run(1500);
    }

    /** The texts shown by the activity on top (not its dialogs). */
    private List<String> screen() {
        return shown(Host.top());
    }

    /**
     * Unlike screen(), searches Host.texts, which also covers dialogs, and matches substrings, so
     * a text with dynamic parts can be checked by a fixed fragment.
     */
    private boolean shows(String part) {
        for (String text : Host.texts()) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a raw down and up at (10, 10), 50 ms apart, for views that react to touch events
     * rather than performClick, such as the alarm button and the floating bubble.
     */
    private void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Host.run(1000);
    }

    /**
     * Drags along the vertical middle from x = 5 in twelve moves of width/10, 20 ms apart, so the
     * last move passes the right edge. For a 100 px slider the moves go 15, 25 … 125, and the
     * release at x = 100 comes at 400 ms.
     */
    private void swipe(View slider) {
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 12; i++) {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 5 + i * slider.getWidth() / 10f, y, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        Host.run(1500);
    }

    @Test
    public void j25_returnOrderSwipePostsNextEvent() {
        String phone = "13800000251";
        online(phone);
        StandIns.backend().driverReturn(phone);
        Host.run(1500);
        String serial = accept(phone, "13900000251");
        click(R.id.OrderDetail_More);
        assertEquals(OrderMore.class, Host.top().getClass());
        assertTrue(Host.top().findViewById(R.id.OrderMore_Return_Order).isEnabled());
        click(R.id.OrderMore_Return_Order);
        assertEquals(WorkingActivity.class, Host.top().getClass());
        click(R.id.Working_Return_Order);
        assertEquals(OrderReturnList.class, Host.top().getClass());
        assertTrue(screen().contains("到达上车点"));
        RecyclerView list = Host.top().findViewById(R.id.ReturnOrder_List);
        swipe(list.getChildAt(0).findViewById(R.id.orderdetail_slideview));
        // The row started at the arrival step, so the swipe moved the order from no events to
        // event 1.
        assertEquals(1, StandIns.backend().order(serial).lastEvent());
        assertTrue(screen().contains("乘客已上车"));
        // The list variable still refers to the same RecyclerView; the offline swipe must show the
        // failure toast and leave the backend at event 1.
        Steps.offline(() -> swipe(list.getChildAt(0).findViewById(R.id.orderdetail_slideview)));
        assertEquals("网络连接失败！", toast());
        assertEquals(1, StandIns.backend().order(serial).lastEvent());
    }

    @Test
    public void returnOrderArrivesOnlyInItsArea() {
        String phone = "13800000252";
        online(phone, 36.6612, 117.0194);
        StandIns.backend().driverReturn(phone);
        Host.run(1500);
        String serial = accept(phone, "13900000252");
        next(2);
        // Split from the previous call so the toast read next belongs to the third click.
        next(1);
        assertTrue(toast().contains("仅可在该订单支持的目的地提交！"));
        assertEquals(2, StandIns.backend().order(serial).lastEvent());
        Host.moveTo(36.0664, 120.3830);
        Host.run(2000);
        next(1);
        assertEquals(3, StandIns.backend().order(serial).lastEvent());
    }

    @Test
    public void j26_moreCarsRepublishesTheOrder() {
        String phone = "13800000261";
        online(phone);
        String passenger = "13900000261";
        accept(phone, passenger);
        click(R.id.OrderDetail_More);
        click(R.id.OrderMore_ReSend_Plus);
        assertEquals("2", ((TextView) Host.top().findViewById(R.id.OrderMore_ReSend_Count)).getText().toString());
        click(R.id.OrderMore_Resend_Order_Btn);
        assertTrue(Host.texts().contains("将生成2个订单"));
        click(R.id.dialog_ok);
        assertEquals(3, StandIns.backend().ordersOf(passenger).size());
        // The permission is granted first so the call button can hand an ACTION_CALL intent out of
        // the app, which Host.outside then returns.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(R.id.OrderMore_Call);
        assertEquals(Intent.ACTION_CALL, Host.outside().getAction());
        assertEquals("tel:" + passenger, Host.outside().getDataString());
    }

    @Test
    public void j27_cancelRepublishesAndBlacklists() {
        String phone = "13800000271";
        online(phone);
        String passenger = "13900000271";
        String serial = accept(phone, passenger);
        Activity detail = Host.top();
        click(R.id.OrderDetail_Cancel);
        assertEquals(OrderCancel.class, Host.top().getClass());
        click(R.id.OrderCancel_Reason1);
        click(R.id.OrderCancel_SubMit);
        assertTrue(Host.texts().contains("请先到达上车点，再按乘客未到取消"));
        click(R.id.bottom_ok);
        click(R.id.OrderCancel_Reason2);
        click(R.id.OrderCancel_Black);
        Host.run(1000);
        click(R.id.OrderCancel_SubMit);
        click(R.id.dialog_ok);
        Host.run(1000);
        assertEquals(7, StandIns.backend().order(serial).lastEvent());
        assertEquals(2, StandIns.backend().ordersOf(passenger).size());
        assertTrue(StandIns.backend().driver(phone).blackPhones.contains(passenger));
        assertTrue(detail.isDestroyed());
        assertEquals(WorkingActivity.class, Host.top().getClass());
    }

    @Test
    public void cancelRefusedOncePassengerAboard() {
        String phone = "13800000272";
        online(phone);
        String serial = accept(phone, "13900000272");
        next(2);
        assertEquals(View.GONE, Host.top().findViewById(R.id.OrderDetail_Cancel).getVisibility());
        click(R.id.OrderDetail_More);
        click(R.id.OrderMore_Cancel);
        click(R.id.OrderCancel_Reason2);
        click(R.id.OrderCancel_SubMit);
        assertTrue(Host.texts().contains("乘客已上车，不能取消订单"));
        assertEquals(2, StandIns.backend().order(serial).lastEvent());
        assertEquals(OrderCancel.class, Host.top().getClass());
    }

    @Test
    public void j28_payOnlineOpensFinishWithTotal() {
        String phone = "13800000281";
        StandIns.backend().setConfig("EnableMeter", 0);
        try {
            online(phone);
        } finally {
            StandIns.backend().setConfig("EnableMeter", 1);
        }
        accept(phone, "13900000281");
        Activity detail = Host.top();
        next(3);
        Activity pay = Host.top();
        assertEquals(OrderPay.class, pay.getClass());
        ((EditText) pay.findViewById(R.id.Car_Money)).setText(".");
        assertTrue(Host.texts().contains("向乘客线上收款0.00元"));
        ((EditText) pay.findViewById(R.id.Car_Money)).setText("23.5");
        ((EditText) pay.findViewById(R.id.Other_Money)).setText("4");
        // The total is car plus other money: 23.5 + 4 = 27.50, kept to two decimals.
        assertTrue(Host.texts().contains("向乘客线上收款27.50元"));
        click(R.id.OrderPay_Money);
        assertTrue(Host.texts().contains("¥ 27.50"));
        click(R.id.Dialog_OK);
        assertEquals(OrderFinish.class, Host.top().getClass());
        assertTrue(shows("收款金额： 27.50 元"));
        assertTrue(detail.isDestroyed());
    }

    @Test
    public void j29_finishShowsQrAndUploadsEventSix() throws Exception {
        String phone = "13800000291";
        online(phone);
        File qr = new File(app.getFilesDir(), StandIns.backend().driver(phone).licenseid + "/qrcode.png");
        qr.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(qr)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String serial = accept(phone, "13900000291");
        Activity detail = Host.top();
        next(3);
        assertEquals(OrderFinish.class, Host.top().getClass());
        assertTrue(shows("当前计价金额"));
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.qrcode).getVisibility());
        click(R.id.Order_Finish);
        // Finishing records event 6, closes the order screen and clears the app's current order.
        assertEquals(6, StandIns.backend().order(serial).lastEvent());
        assertTrue(detail.isDestroyed());
        assertEquals(WorkingActivity.class, Host.top().getClass());
        assertFalse(DriverAPP.getInstance().hasOrderBean());
    }

    @Test
    public void j30_ratingStoredWithBlacklist() {
        String phone = "13800000301";
        online(phone);
        String passenger = "13900000301";
        String serial = accept(phone, passenger);
        next(3);
        click(R.id.OrderFinish_Rating);
        assertEquals(OrderRating.class, Host.top().getClass());
        ((RatingBar) Host.top().findViewById(R.id.OrderRating_Bar)).setRating(2);
        Host.run(500);
        assertTrue(Host.texts().contains("指出不足"));
        assertTrue(Host.texts().contains("拒付/少付车费"));
        click(R.id.OrderRating_CB);
        click(R.id.OrderRating_SubMit);
        click(R.id.dialog_ok);
        assertEquals(2, StandIns.backend().order(serial).rating);
        assertTrue(StandIns.backend().driver(phone).blackPhones.contains(passenger));
        assertEquals(OrderFinish.class, Host.top().getClass());
        assertEquals(View.GONE, Host.top().findViewById(R.id.OrderFinish_Rating).getVisibility());
    }

    @Test
    public void j31_alarmDialsPoliceAndTextsTheAddress() {
        online("13800000311");
        // The alarm button is reached with raw touch events rather than performClick.
        tap(Host.top().findViewById(R.id.fab));
        assertEquals(Alarm.class, Host.top().getClass());
        // Gives the address lookup time to fill the location label before it is read.
        Host.run(1000);
        String address = ((TextView) Host.top().findViewById(R.id.bj_loc)).getText().toString();
        assertTrue(address.endsWith("靠近青岛市人民政府"));
        click(R.id.baojing_phone);
        assertEquals(Intent.ACTION_DIAL, Host.outside().getAction());
        assertEquals("tel:110", Host.outside().getDataString());
        Host.run(1000);
        // The text message must go to the fixed number with the displayed address in its body, so
        // the address read above is reused.
        click(R.id.baojing_sms);
        assertEquals("smsto:12110", Host.outside().getDataString());
        assertTrue(Host.outside().getStringExtra("sms_body").contains(address));
    }

    @Test
    public void j32_outOfRegionShowsReturnQueue() {
        String phone = "13800000321";
        WorkingActivity working = online(phone, 36.1071, 120.4686);
        StandIns.backend().driverReturn(phone);
        Host.run(1500);
        assertEquals(View.VISIBLE, working.findViewById(R.id.Working_out).getVisibility());
        assertTrue(screen().contains("回程单"));
        click(R.id.return_list);
        assertEquals(DriverReturn.class, Host.top().getClass());
        assertTrue(screen().contains(StandIns.backend().driver(phone).vehicleno));
    }

    @Test
    public void j33_queueInfoGroupsDriversByDistrict() {
        String phone = "13800000331";
        online(phone, 35.9606, 120.1981);
        click(R.id.layout_hours);
        assertEquals(DriverQueueInfo.class, Host.top().getClass());
        RecyclerView list = Host.top().findViewById(R.id.return_list);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(list.getAdapter().getItemCount() - 2, 0);
        Host.run(500);
        assertTrue(screen().contains("黄岛区 (共1辆)"));
        assertTrue(screen().contains(StandIns.backend().driver(phone).vehicleno));
    }

    @Test
    public void j34_joinAndLeaveCarPoolQueue() {
        String phone = "13800000341";
        // A driver already queued a minute earlier puts the joining driver second, giving index 2
        // and a queue size of 2 on the main screen card.
        State.Driver first = StandIns.backend().addDriver("13810000341", "pw123456", 3);
        first.poolName = "市南区拼车点";
        first.poolJoined = System.currentTimeMillis() - 60000;
        Activity main = main(phone);
        RecyclerView pools = main.findViewById(R.id.Main_PoolList);
        pools.getChildAt(0).findViewById(R.id.pool_card).performClick();
        Host.run(1500);
        assertEquals(DriverPool.class, Host.top().getClass());
        assertTrue(screen().contains("排队并出车"));
        click(R.id.pool_join);
        click(R.id.dialog_ok);
        Host.run(3500);
        assertEquals("市南区拼车点", StandIns.backend().driver(phone).poolName);
        assertEquals(MainActivity.class, Host.top().getClass());
        // The card is fetched again because the list rebinds after the join.
        View card = pools.getChildAt(0);
        assertEquals("2", ((TextView) card.findViewById(R.id.pool_index)).getText().toString());
        assertEquals("当前排队车数：2", ((TextView) card.findViewById(R.id.pool_size)).getText().toString());
        pools.getChildAt(0).findViewById(R.id.pool_card).performClick();
        Host.run(1500);
        assertTrue(screen().contains("退出排队"));
        RecyclerView queue = Host.top().findViewById(R.id.return_list);
        // the queue's minutes count from joining, a started minute counting whole
        assertEquals("2 / 60", ((TextView) queue.getChildAt(0).findViewById(R.id.return_Bar3_Label)).getText().toString());
        // The earlier driver is past one full minute and shows 2; the joining driver, still in its
        // first minute, shows 1.
        assertEquals("1 / 60", ((TextView) queue.getChildAt(1).findViewById(R.id.return_Bar3_Label)).getText().toString());
        assertTrue(screen().contains(StandIns.backend().driver(phone).vehicleno));
        // The same button now leaves the queue, which empties the stored pool name.
        click(R.id.pool_join);
        click(R.id.dialog_ok);
        Host.run(3500);
        assertEquals("", StandIns.backend().driver(phone).poolName);
    }

    @Test
    public void j35_heatMapToggleAndOutOfRegionTaxis() {
        String phone = "13800000351";
        WorkingActivity working = online(phone);
        click(R.id.layout_order);
        assertEquals(1, working.aMap.getTileOverlays().size());
        click(R.id.layout_order);
        assertEquals(0, working.aMap.getTileOverlays().size());
        State.Driver other = StandIns.backend().addDriver("13800000352", "pw123456", 3);
        StandIns.backend().setPosition("13800000352", 36.6612, 117.0194);
        other.working = true;
        boolean shown = false;
        try {
            StandIns.backend().driverReturn(phone);
            Host.run(3000);
            for (Marker marker : working.aMap.getMapScreenMarkers()) {
                // Markers carry the driver's phone as their object; a match means the
                // out-of-region taxi was drawn.
                shown |= "13800000352".equals(marker.getObject());
            }
        } finally {
            other.working = false;
        }
        assertTrue(shown);
    }

    @Test
    public void j36_faceToFaceShowsQrCodes() {
        online("13800000361");
        click(R.id.Working_FaceToFace);
        Host.run(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.layout_main_qr).getVisibility());
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr_code)).getDrawable());
    }

    @Test
    public void j37_distanceFilterDropsFarOrders() {
        String phone = "13800000371";
        Activity main = main(phone);
        main.findViewById(R.id.Main_PersonCenter).performClick();
        Host.run(1000);
        assertEquals(PersonCenter.class, Host.top().getClass());
        click(R.id.Person_Order);
        assertEquals(OrderSetting.class, Host.top().getClass());
        ((SeekBar) Host.top().findViewById(R.id.Order_Setting_SeekBar_1)).setProgress(2);
        ((SeekBar) Host.top().findViewById(R.id.Order_Setting_SeekBar_2)).setProgress(2);
        assertTrue(Host.texts().contains("直线距离（2公里）内："));
        Host.top().finish();
        Host.run(500);
        Host.top().finish();
        Host.run(500);
        main.findViewById(R.id.Main_Work).performClick();
        Host.run(3000);
        Host.moveTo(36.0671, 120.3831);
        Host.run(1000);
        // From 36.0671, 120.3831 this order lies about 0.08° north and 0.23° east, roughly 20 km
        // away, beyond 2 km. It must not open an order screen.
        StandIns.backend().publishOrder("崂山风景区", "", 36.1470, 120.6139, "Android", "13900000371");
        Host.run(2000);
        assertEquals(WorkingActivity.class, Host.top().getClass());
        // This order is about 0.6 km away, inside the 2 km filter, so OrderView opens.
        StandIns.backend().publishOrder("五四广场", "", 36.0617, 120.3846, "Android", "13900000372");
        Host.run(2000);
        assertEquals(OrderView.class, Host.top().getClass());
    }

    @Test
    public void j38_bubbleInBackgroundBringsAppBack() {
        online("13800000381");
        Host.home();
        Host.run(500);
        assertTrue(Host.texts().contains("点击休息"));
        tap(DriverAPP.getInstance().mFollowTouchView.flow_rl.getRootView());
        assertEquals(WorkingActivity.class, Host.top().getClass());
        assertFalse(Host.texts().contains("点击休息"));
    }

    @Test
    public void j39_pushCancelNotifyLogAndBan() {
        String phone = "13800000391";
        WorkingActivity working = online(phone);
        String serial = accept(phone, "13900000391");
        Activity detail = Host.top();
        // A passenger cancel pushed to the app shows a dialog naming the passenger by the last
        // four digits of the phone (0391). Confirming closes the order screen and clears the
        // current order.
        StandIns.backend().passengerCancel(serial, 1);
        Host.run(1500);
        assertTrue(shows("尾号0391的乘客取消了行程"));
        click(R.id.dialog_ok);
        assertTrue(detail.isDestroyed());
        assertFalse(DriverAPP.getInstance().hasOrderBean());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Counts active notifications first, so only a rise caused by this push counts.
        int before = notifications.getActiveNotifications().length;
        StandIns.backend().notify(phone, "系统通知", "明日道路管制", "");
        Host.run(1500);
        assertTrue(notifications.getActiveNotifications().length > before);

        StandIns.backend().command(phone, "UnUseOrder", "该订单已被其他司机接走");
        Host.run(1000);
        assertEquals("该订单已被其他司机接走", toast());

        // The log-upload command reports through a toast read directly from ShadowToast.
        StandIns.backend().command(phone, "GetXLog", "");
        Host.run(2000);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // A ban command pushed while online must close the working screen.
        StandIns.backend().command(phone, "BanDriver", "违规");
        Host.run(1500);
        assertTrue(working.isDestroyed());
    }
}
