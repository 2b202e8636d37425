/*
 * Robolectric tests that drive the driver app through going on and off duty, receiving pushed and
 * assigned orders, grabbing and contesting them, reporting passengers and drivers, searching
 * places, and running a trip to the fare screen. Each test boots the app with Host.boot, uses its
 * own driver phone so its state does not collide with other tests, and checks both the screens on
 * top and the records kept by StandIns.backend(). Every order a test publishes or assigns goes
 * through publish or assign, which record its serial so the @After method cancels it as the
 * passenger. Tests that change a server config value set it back in a finally block, so a failed
 * assertion does not leak the setting into later tests.
 */
package com.Dalrevex.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.Dalrevex.Driver.Steps.onTop;
import static com.Dalrevex.Driver.Steps.post;
import static com.Dalrevex.Driver.Steps.toast;
import static com.Dalrevex.Driver.Steps.until;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Activity.AssignOrder;
import com.Dalrevex.Driver.Activity.CitySelect;
import com.Dalrevex.Driver.Activity.LocationSearch;
import com.Dalrevex.Driver.Activity.MainActivity;
import com.Dalrevex.Driver.Activity.OrderDetail;
import com.Dalrevex.Driver.Activity.OrderFinish;
import com.Dalrevex.Driver.Activity.OrderPrepareRob;
import com.Dalrevex.Driver.Activity.OrderView;
import com.Dalrevex.Driver.Activity.OrderViewDetail;
import com.Dalrevex.Driver.Activity.OrderView_List;
import com.Dalrevex.Driver.Activity.WorkingActivity;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.POISearchBean;
import com.Dalrevex.Driver.Service.MainService;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.Host;
import stub.StandIns;
import stub.State;

/** Work, order and trip jobs. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {
    /**
     * Set by boot before each test; j23 uses it as the Context for its explicit LocationSearch
     * intent.
     */
    private Application app;
    /**
     * JUnit makes a new instance for each test method, so this list only holds the serials of the
     * running test.
     */
    private final List<String> orders = new ArrayList<>();

    @Before
    public void boot() throws Exception {
        app = Host.boot();
    }

    /**
     * Runs after every test, passed or failed, so no order from this test stays open on the
     * backend for the next one.
     */
    @After
    public void passengersLeave() {
        for (String serial : orders) {
            // The boolean result is ignored, so cancelling an order the test already cancelled or
            // finished does not fail the teardown.
            StandIns.backend().passengerCancel(serial, 1);
        }
    }

    /**
     * Publishes a passenger order with a fixed destination and records its serial for teardown;
     * lat and lng are the pickup, and j21 passes 0, 0 for a phone order.
     */
    private String publish(String from, double lat, double lng, String type, String passenger) {
        String serial = StandIns.backend().publishOrder(from, "火车站", lat, lng, type, passenger);
        orders.add(serial);
        return serial;
    }

    /**
     * Assigns an order straight to the driver with phone; the pickup coordinates are fixed at
     * 36.062, 120.384 whatever name from gives.
     */
    private String assign(String phone, String from, String passenger) {
        String serial = StandIns.backend().assignOrder(phone, from, "火车站", 36.062, 120.384, "Android", passenger);
        orders.add(serial);
        return serial;
    }

    /**
     * Precondition: Steps.main(phone) must give the main screen for that driver; the wait needs
     * both the working screen on top and the push channel bound for the phone before going on.
     */
    private WorkingActivity online(String phone) {
        Steps.main(phone).findViewById(R.id.Main_Work).performClick();
        until(() -> Host.top() instanceof WorkingActivity && StandIns.push().isBound(phone));
        Host.run(2000);
        // The cast holds because the wait above only ends once WorkingActivity is on top.
        return (WorkingActivity) Host.top();
    }

    /**
     * Whatever screen the pushed order opened must be on top and hold pageritem_rob once the label
     * appears, or the click throws.
     */
    private static void grab() {
        until(() -> Host.texts().contains("参与接单"));
        Host.top().findViewById(R.id.pageritem_rob).performClick();
    }

    private static void click(int id) {
        onTop(id).performClick();
    }

    @Test
    public void j14_goingOnlineReachesWorkingWithPushBound() {
        String phone = "13800000014";
        WorkingActivity working = online(phone);
        assertEquals(WorkingActivity.class, Host.top().getClass());
        assertTrue(StandIns.push().isBound(phone));
        View stop = working.findViewById(R.id.Working_Stop);
        int[] at = new int[2];
        stop.getLocationOnScreen(at);
        // at[1] is the Stop button's top on screen, so at[1] plus its height is its bottom; with a
        // 1920-pixel decor view, a button at 1800 that is 120 tall just fits, while one 130 tall
        // fails.
        assertTrue(working.Working_Map.getHeight() > 0 && at[1] + stop.getHeight() <= working.getWindow().getDecorView().getHeight());
    }

    @Test
    public void j15_stopWorkReturnsToMainAndGoesOffDuty() {
        String phone = "13800000015";
        WorkingActivity working = online(phone);
        // Checked before stopping, so the later assertFalse shows the Stop button changed the flag
        // rather than it never being set.
        assertTrue(StandIns.backend().driver(phone).working);
        working.findViewById(R.id.Working_Stop).performClick();
        Host.run(2000);
        assertEquals(MainActivity.class, Host.top().getClass());
        assertFalse(StandIns.backend().driver(phone).working);
    }

    @Test
    public void j16_backToLocationRestartsServiceAndRecentres() {
        String phone = "13800000016";
        WorkingActivity working = online(phone);
        MainService before = Host.service(MainService.class);
        // Moves the camera away from the device fix and zooms out, so the recentre checks below
        // can only pass if the button moved it back.
        working.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.2, 120.5), 10));
        Host.run(600);
        working.findViewById(R.id.Working_backtoloc).performClick();
        Host.run(4000);
        CameraPosition camera = working.aMap.getCameraPosition();
        assertEquals(36.067, camera.target.latitude, 1e-4);
        assertEquals(15f, camera.zoom, 0.01f);
        assertNotNull(Host.service(MainService.class));
        // A different instance proves the service was stopped and started again, not merely left
        // running.
        assertNotSame(before, Host.service(MainService.class));
        assertTrue(StandIns.push().isBound(phone));
        // The waiting-for-fix text must be gone, so the restarted service has a fix again within
        // the four seconds.
        assertFalse(Host.texts().contains("正等待定位..."));
    }

    @Test
    public void j17_missedOrdersOpenOrderView() {
        String phone = "13800000017";
        // The new driver's region is set before going online, since the order list and pushes
        // below depend on the driver's record.
        StandIns.backend().addDriver(phone, "pw123456", 3).region = 110100;
        WorkingActivity working = online(phone);
        working.findViewById(R.id.Working_GetOrder).performClick();
        Host.run(1000);
        // With no order published yet, the first click only shows this toast and stays on the
        // working screen.
        assertEquals("当前没有未接订单！", toast());
        publish("五四广场", 36.062, 120.384, "Android", "13900000017");
        Host.run(3000);
        // Closes whatever screen the pushed order opened, so the second click is made from the
        // working screen.
        Host.top().finish();
        Host.run(600);
        working.findViewById(R.id.Working_GetOrder).performClick();
        Host.run(2000);
        assertEquals(OrderView.class, Host.top().getClass());
        // The joined text list is the failure message, which shows what the screen held when the
        // order was missing.
        assertTrue(String.join("|", Host.texts()), Host.texts().contains("五四广场"));
    }

    @Test
    public void j18_pushedOrderGrabbedOpensTrip() {
        String phone = "13800000018";
        online(phone);
        String serial = publish("五四广场", 36.062, 120.384, "Android", "13900000018");
        grab();
        Host.run(5000);
        // The backend marks the winner by the driver's license id, not by phone.
        assertEquals(StandIns.backend().driver(phone).licenseid, StandIns.backend().order(serial).winner);
        assertEquals(OrderDetail.class, Host.top().getClass());
        // The trip screen must be for this order, read from the serialized OrderBean in the "Bean"
        // extra.
        assertEquals(serial, ((OrderBean) Host.top().getIntent().getSerializableExtra("Bean")).serial);
    }

    @Test
    public void j18_cancelledOrderCannotBeGrabbed() {
        String phone = "13800001018";
        online(phone);
        String serial = publish("五四广场", 36.062, 120.384, "Android", "13900001018");
        // Waits for the grab label before cancelling, so the cancellation reaches a screen already
        // showing the order.
        until(() -> Host.texts().contains("参与接单"));
        assertTrue(StandIns.backend().passengerCancel(serial, 1));
        Host.run(1500);
        assertTrue(Host.texts().contains("乘客已取消"));
        Host.top().findViewById(R.id.pageritem_rob).performClick();
        Host.run(500);
        assertEquals("乘客已取消订单", toast());
        // The click after the cancellation must not reach the backend as a bid.
        assertTrue(StandIns.backend().order(serial).bids.isEmpty());
    }

    @Test
    public void j18_laterOrderJoinsTheOpenOrderList() {
        // OrderViewType 1 makes a pushed order open the list screen instead of the single-order
        // screen; the finally block sets it back to 0.
        StandIns.backend().setConfig("OrderViewType", 1);
        try {
            online("13800002018");
            publish("五四广场", 36.062, 120.384, "Android", "13900002018");
            until(() -> Host.top() instanceof OrderView_List);
            Activity list = Host.top();
            String later = publish("市政府", 36.066, 120.382, "Android", "13900003018");
            Host.run(3000);
            // The second order must join the open list rather than open a new screen on top of it.
            assertEquals(list, Host.top());
            assertTrue(Host.texts().contains("五四广场"));
            assertTrue(Host.texts().contains("市政府"));
            StandIns.backend().driver("13800002018").working = false;   // the server refuses the grab
            Host.run(6000);   // the list's one-second tick (real time) lets both rows be grabbed
            list.findViewById(R.id.btn_accept).performClick();
            Host.run(1500);
            // The mask is hidden again after the refused grab, so the list takes another click.
            assertEquals(View.GONE, list.findViewById(R.id.mask).getVisibility());
            // the passenger cancels the top row, which then can't be grabbed
            assertTrue(StandIns.backend().passengerCancel(later, 1));
            Host.run(1500);
            list.findViewById(R.id.btn_accept).performClick();
            Host.run(500);
            assertEquals("乘客已取消订单", toast());
            // an accepted assignment closes the list
            StandIns.backend().driver("13800002018").working = true;
            assign("13800002018", "台东", "13900004018");
            until(() -> Host.top() instanceof AssignOrder);
            Host.top().findViewById(R.id.AssignOrder_Accept).performClick();
            until(() -> Host.top() instanceof OrderDetail);
            // The list is left under the trip screen but must be finishing once the assignment is
            // accepted.
            assertTrue(list.isFinishing());
        } finally {
            StandIns.backend().setConfig("OrderViewType", 0);
        }
    }

    /**
     * Adds a second on-duty driver with its own token and a position close to the pickup, so a
     * test can bid for the same order under that driver's phone through post.
     */
    private static State.Driver rival(String phone) {
        State.Driver d = StandIns.backend().addDriver(phone, "pw123456", 3);
        d.token = "token" + phone;
        d.working = true;
        StandIns.backend().setPosition(phone, 36.070, 120.390);
        return d;
    }

    @Test
    public void j19_contestWonBySliding() throws Exception {
        String phone = "13800000019";
        // RobMode 1 turns a grab into a contest on OrderPrepareRob; the finally block sets it back
        // to 0.
        StandIns.backend().setConfig("RobMode", 1);
        try {
            online(phone);
            String serial = publish("五四广场", 36.062, 120.384, "Android", "13900000019");
            // The rival bids first, so the contest has another driver in it before this one joins.
            post(rival("13800001019").phone, "order/robv2", "{\"serial\":\"" + serial + "\"}");
            grab();
            until(() -> Host.top() instanceof OrderPrepareRob);
            assertEquals(OrderPrepareRob.class, Host.top().getClass());
            OrderPrepareRob contest = (OrderPrepareRob) Host.top();
            View cover = contest.findViewById(R.id.PerpareRob_disable), slider = contest.findViewById(R.id.PerpareRob_Slideview);
            // The cover must lie exactly over the slider, sharing its parent and size, and the
            // slider must have laid out with a height.
            assertTrue(cover.isShown() && cover.getParent() == slider.getParent() && cover.getWidth() == slider.getWidth() && cover.getHeight() == slider.getHeight() && slider.getHeight() > 0);
            contest.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Host.run(300);
            assertTrue(Host.texts().contains("确定放弃参与该订单？"));
            // Cancelling the leave-contest dialog keeps the contest screen, so the same contest
            // object is used below.
            click(R.id.dialog_cancel);
            Steps.offline(() -> {
                // onReleased is called until it reports a release, since a slide counts only once
                // isReleased turns true.
                until(() -> {
                    contest.onReleased();
                    return contest.isReleased;
                });
                Host.run(1000);
            });
            assertEquals("网络连接失败！", toast());
            assertFalse(contest.isReleased);   // a failed grab can be slid again
            until(() -> {
                contest.onReleased();
                return contest.isReleased;
            });
            // Once the slide goes through online, the cover is hidden.
            assertFalse(cover.isShown());
            Host.run(3000);
            // This driver wins even though the rival bid first.
            assertEquals(StandIns.backend().driver(phone).licenseid, StandIns.backend().order(serial).winner);
            assertEquals(OrderDetail.class, Host.top().getClass());
        } finally {
            StandIns.backend().setConfig("RobMode", 0);
        }
    }

    @Test
    public void j20_assignedOrderRefusedThenAccepted() {
        String phone = "13800000020";
        online(phone);
        String refused = assign(phone, "五四广场", "13900000020");
        until(() -> Host.top() instanceof AssignOrder);
        Host.run(500);
        String route = ((TextView) Host.top().findViewById(R.id.AssignOrder_Distance)).getText().toString();
        // The route text is the failure message; it must start with the distance label and hold
        // the time label.
        assertTrue(route, route.startsWith("距您:") && route.contains(" 用时:"));
        Host.top().findViewById(R.id.AssignOrder_Reject).performClick();
        Host.run(1500);
        assertEquals(WorkingActivity.class, Host.top().getClass());
        // A rejected assignment is cleared on the backend, and the driver goes back to the working
        // screen.
        assertFalse(StandIns.backend().order(refused).assigned);
        String serial = assign(phone, "台东", "13900001020");
        until(() -> Host.top() instanceof AssignOrder);
        Host.top().findViewById(R.id.AssignOrder_Accept).performClick();
        until(() -> Host.top() instanceof OrderDetail);
        // An accepted assignment is won at once, and the trip screen opens for its serial.
        assertEquals(StandIns.backend().driver(phone).licenseid, StandIns.backend().order(serial).winner);
        assertEquals(serial, ((OrderBean) Host.top().getIntent().getSerializableExtra("Bean")).serial);
    }

    @Test
    public void j20_failedOrLostAssignmentClosesAndCountdownAcceptsOnce() {
        String phone = "13800000120";
        online(phone);
        assign(phone, "台东", "13900000120");
        until(() -> Host.top() instanceof AssignOrder);
        // Accepting with the network down must show the connection toast and close the assignment
        // screen.
        Steps.offline(() -> {
            Host.top().findViewById(R.id.AssignOrder_Accept).performClick();
            Host.run(1000);
        });
        assertEquals("网络连接失败！", toast());
        assertEquals(WorkingActivity.class, Host.top().getClass());

        String serial = assign(phone, "中山路", "13900001120");
        until(() -> Host.top() instanceof AssignOrder);
        // A DeleteOrder push naming another driver's phone tells this driver the order is gone,
        // which must close the assignment screen.
        JsonObject taken = new JsonObject();
        taken.addProperty("method", "DeleteOrder");
        taken.addProperty("serial", serial);
        taken.addProperty("phone", "13800001120");
        assertTrue(StandIns.push().send(phone, 0, taken.toString()));
        Host.run(1500);
        assertEquals(WorkingActivity.class, Host.top().getClass());
        Host.run(10000);   // the closed screen's countdown sends no accept
        // No bid from this driver reached the order after the screen closed.
        assertTrue(StandIns.backend().order(serial).bids.isEmpty());

        assign(phone, "五四广场", "13900002120");
        until(() -> Host.top() instanceof AssignOrder);
        View accept = Host.top().findViewById(R.id.AssignOrder_Accept);
        // The test never clicks Accept here; after 10.5 seconds the countdown has accepted on its
        // own and turned the button off.
        Host.run(10500);
        assertFalse(accept.isEnabled());
        until(() -> Host.top() instanceof OrderDetail);
    }

    @Test
    public void j21_longPressReportsPassenger() {
        String phone = "13800000021";
        online(phone);
        // the recording fails on the main voice host and plays from the backup one
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The backup source gets a 60000 ms recording and every other source 300 ms, so after
            // the one-second run below only the backup can still be playing.
            boolean backup = source.equals(DataSource.toDataSource("https://backup-storage.example/"));
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(backup ? 60000 : 300, 0);
            if (source.equals(DataSource.toDataSource("http://voice.example/"))) {
                // The main voice source fails 10 ms in, which is what makes the player move on to
                // the backup.
                info.scheduleErrorAtOffset(10, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return info;
        });
        // A phone order with no coordinates, which opens the single-order screen with its voice
        // recording.
        String serial = publish("电话订单", 0, 0, "Tel", "13900000021");
        until(() -> Host.top() instanceof OrderView);
        Host.run(1000);
        assertTrue(((OrderView) Host.top()).player.isPlaying());
        Host.top().findViewById(R.id.pageritem_play).performLongClick();
        Host.run(500);
        // The report dialog's OK stays off until a reason is picked, here the first item_price
        // row.
        assertFalse(onTop(R.id.ok).isEnabled());
        click(R.id.item_price);
        click(R.id.ok);
        Host.run(500);
        assertTrue(Host.texts().contains("屏蔽该乘客"));
        click(R.id.dialog_ok);
        Host.run(1500);
        assertEquals("操作成功！", toast());
        // The report is stored under the driver's license id with the value "1", and the
        // passenger's phone lands in the driver's block list.
        assertEquals("1", StandIns.backend().order(serial).reports.get(StandIns.backend().driver(phone).licenseid));
        assertTrue(StandIns.backend().driver(phone).blackPhones.contains("13900000021"));
    }

    @Test
    public void j22_complainAboutWinningDriver() throws Exception {
        String phone = "13800000022";
        // OrderSuitMode 2 is set for this contest and set back to 0 in the finally block.
        StandIns.backend().setConfig("OrderSuitMode", 2);
        try {
            online(phone);
            String serial = publish("电话订单", 36.062, 120.384, "Tel", "13900000022");
            State.Driver rival = rival("13800001022");
            // The rival bids with the pickup's own coordinates before this driver grabs, and ends
            // as the winner.
            post(rival.phone, "order/robv2", "{\"serial\":\"" + serial + "\",\"lat\":36.062,\"lng\":120.384}");
            grab();
            until(() -> Host.texts().contains("参与失败"));
            assertEquals(rival.licenseid, StandIns.backend().order(serial).winner);
            // A long press on the lost order's grab button opens the order detail with the report
            // button.
            Host.top().findViewById(R.id.pageritem_rob).performLongClick();
            until(() -> Host.top() instanceof OrderViewDetail && Host.texts().contains("举报"));
            click(R.id.car_complain);
            Host.run(500);
            click(R.id.dialog_ok);
            Host.run(1500);
            assertEquals("举报成功，等待审核", toast());
            assertTrue(StandIns.backend().order(serial).complained);
            // After the complaint the detail closes, leaving the order screen on top.
            assertEquals(OrderView.class, Host.top().getClass());
        } finally {
            StandIns.backend().setConfig("OrderSuitMode", 0);
        }
    }

    @Test
    public void j23_passengerPlaceFoundInCity() {
        online("13800000023");
        // An empty name starts the search with no text.
        Activity search = Host.start(new Intent(app, LocationSearch.class).putExtra("name", ""), null);
        Host.run(500);
        assertTrue(Host.texts().contains("市南区"));
        ((EditText) search.findViewById(R.id.input_edittext)).setText("广场");
        until(() -> Host.texts().contains("音乐广场"));
        assertTrue(Host.texts().contains("市南区澳门路"));
        // The typed keyword only matches places in the current city, so this other place must not
        // be listed.
        assertFalse(Host.texts().contains("CBD万达广场"));
        search.findViewById(R.id.cityname).performClick();
        until(() -> Host.top() instanceof CitySelect && Host.texts().contains("青岛市"));
        // Picks the first city row, which must hold the city listed above, and goes back to the
        // search with that city's places.
        click(R.id.item_price);
        until(() -> Host.texts().contains("五四广场"));
        View place = search.findViewById(R.id.loc_name);
        // Walks up from the name text to the row that is the RecyclerView's direct child, because
        // the row is what takes the click.
        while (!(place.getParent() instanceof RecyclerView)) {
            place = (View) place.getParent();
        }
        place.performClick();
        Host.run(1000);
        assertTrue(search.isDestroyed());
        // The search must close with result code 35188 and hand back the chosen PoiItem in the
        // "info" extra.
        assertEquals(35188, shadowOf(search).getResultCode());
        assertEquals("五四广场", ((POISearchBean.PoiItem) shadowOf(search).getResultIntent().getSerializableExtra("info")).Name);
    }

    @Test
    public void j24_tripRunsFromPickupToFare() {
        String phone = "13800000024";
        online(phone);
        String serial = publish("五四广场", 36.062, 120.384, "Android", "13900000024");
        grab();
        until(() -> Host.top() instanceof OrderDetail);
        Activity trip = Host.top();
        // Each pass presses Next and moves the device, then the backend's last event for the order
        // must equal the pass count, 1 to 3.
        for (int event = 1; event <= 3; event++) {
            trip.findViewById(R.id.OrderDetail_Next).performClick();
            // Moves 0.01 degree of latitude south per event: 36.052, 36.042, then 36.032.
            Host.moveTo(36.062 - event * 0.01, 120.384);
            Host.run(1500);
            assertEquals(event, StandIns.backend().order(serial).lastEvent());
            if (event == 2) {
                // the passenger aboard: 111 m every 5 s from a standing start, which the meter counts
                for (int step = 0; step <= 3; step++) {
                    // Step 0 repeats the event-2 position at 36.042, so the meter starts from
                    // rest; steps 1 to 3 add 0.001 degree each, three moves of about 111 m, 333 m
                    // in all, shown as 0.33 km.
                    Host.moveTo(36.042 - step * 0.001, 120.384);
                    Host.run(5000);
                }
                assertTrue(((TextView) trip.findViewById(R.id.OrderDetail_Meter)).getText().toString().contains("里程 0.33 公里"));
            }
        }
        // After the third event the fare screen opens for the same order.
        until(() -> Host.top() instanceof OrderFinish);
        assertEquals(serial, ((OrderBean) Host.top().getIntent().getSerializableExtra("Bean")).serial);
    }
}
