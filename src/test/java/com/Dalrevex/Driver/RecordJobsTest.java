/*
 * Robolectric tests walk the driver app's order history, statistics, penalties, wallet, bills,
 * resource packages, points market and payment QR screens. Each test adds drivers and data to the
 * backend from StandIns: orders with bids and events, penalties, credits, packages and points. It
 * opens MainActivity through Steps.main(phone), moves on by tapping views, and checks both what is
 * shown and the backend's balances and records. The text helpers search every shown window,
 * topmost first, so a tap can reach a dialog over an activity. Backend money amounts are in
 * hundredths of a yuan, and points in thousandths of a shown point.
 */
package com.Dalrevex.Driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.Dalrevex.Driver.Steps.main;
import static com.Dalrevex.Driver.Steps.post;
import static com.Dalrevex.Driver.Steps.shown;
import static com.Dalrevex.Driver.Steps.texts;
import static com.Dalrevex.Driver.Steps.toast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.Dalrevex.Driver.Activity.ComplainHistoryList;
import com.Dalrevex.Driver.Activity.Integral;
import com.Dalrevex.Driver.Activity.OrderCensus;
import com.Dalrevex.Driver.Activity.OrderHistory;
import com.Dalrevex.Driver.Activity.OrderBlackInfo;
import com.Dalrevex.Driver.Activity.OrderDetailInfo;
import com.Dalrevex.Driver.Activity.OrderHistoryDetail;
import com.Dalrevex.Driver.Activity.OrderHistoryInfo;
import com.Dalrevex.Driver.Activity.OrderHistoryList;
import com.Dalrevex.Driver.Activity.OrderViewDetail;
import com.Dalrevex.Driver.Activity.PayDetail;
import com.Dalrevex.Driver.Activity.PayList;
import com.Dalrevex.Driver.Activity.PayPunish;
import com.Dalrevex.Driver.Activity.QRCode;
import com.Dalrevex.Driver.Activity.Recharge;
import com.Dalrevex.Driver.Activity.ResPackageList;
import com.Dalrevex.Driver.Activity.Wallet;
import com.Dalrevex.Driver.Activity.WithDrawal;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.google.gson.JsonParser;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import stub.Host;
import stub.StandIns;
import stub.State;

/** History, records, money and points jobs. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
    /**
     * The Application from Host.boot(); it builds intents, LocalSetting stores and the cache file
     * in j51.
     */
    private Application app;

    @Before
    public void boot() throws Exception {
        app = Host.boot();
    }

    /**
     * Steps.main(phone) returns MainActivity for a logged-in driver. The tapped view's screen is
     * then returned.
     */
    private Activity openFromMain(String phone, int id) {
        open(main(phone), id);
        return Host.top();
    }

    /**
     * Taps and waits a fixed 1500 ms. Unlike a busy-polling wait, a reply slower than that is not
     * awaited.
     */
    private void open(Activity from, int id) {
        from.findViewById(id).performClick();
        Host.run(1500);
    }

    /** An order of the passenger with the given events; the driver won it when events are given. */
    private String order(State.Driver driver, String passenger, String type, int... events) {
        String serial = StandIns.backend().publishOrder("市政府", "火车站", 36.067, 120.383, type, passenger);
        State.Order o = StandIns.backend().order(serial);
        o.offered.add(driver.licenseid);
        bid(driver, serial);
        for (int e : events) {
            State.Event ev = new State.Event();
            ev.event = e;
            ev.period = System.currentTimeMillis();
            o.events.add(ev);
            o.winner = driver.licenseid;
        }
        return serial;
    }

    /**
     * Adds a bid at a fixed point near the order's start. The same driver can bid on an order that
     * someone else won.
     */
    private void bid(State.Driver driver, String serial) {
        State.Bid bid = new State.Bid();
        bid.licenseid = driver.licenseid;
        bid.phone = driver.phone;
        bid.vehicleno = driver.vehicleno;
        bid.lat = 36.06;
        bid.lng = 120.38;
        StandIns.backend().order(serial).bids.add(bid);
    }

    /**
     * Reads the "integral" field of a reply as a long. The field is in thousandths, so 20000 is
     * shown as "20.000".
     */
    private static long integral(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject().get("integral").getAsLong();
    }

    /**
     * Walks the window roots from last to first and skips hidden ones, so a dialog or popup over
     * the activity wins over the activity's own text.
     */
    private static View find(String text) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).isShown() ? find(roots.get(i), text) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * A view that is not VISIBLE is skipped together with its children, so text on hidden tabs or
     * rows is never matched.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps what shows this text: the view itself or the row or button around it that takes taps. */
    private static void click(String text) {
        View v = find(text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Host.run(1500);
    }

    /** The texts of the list row that shows this text. */
    private static List<String> row(String text) {
        View v = find(text);
        assertNotNull("no row shows " + text, v);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return texts(v);
    }

    /**
     * The last n characters of the string. Lists show an order by the last 6 characters of its
     * serial; a string shorter than n makes substring throw.
     */
    private static String tail(String s, int n) {
        return s.substring(s.length() - n);
    }

    @Test
    public void j40_orderHistoryShowsItsFourTabs() {
        String phone = "13800000040";
        State.Driver me = StandIns.backend().addDriver(phone, "pw123456", 3);
        State.Driver rival = StandIns.backend().addDriver("13810000040", "pw123456", 3);
        // Events 0, 1, 2, 3 and 6 make this driver's order complete.
        String won = order(me, "13900000401", "Tel", 0, 1, 2, 3, 6);
        String lost = order(rival, "13900000402", "Android", 0);
        bid(me, lost);
        String reported = order(rival, "13900000403", "Android");
        // The rival publishes it with no events, so nobody has won it. This driver's bid and the
        // local "PartakeOrder" list, which holds comma-separated serials, make it a joined order.
        String unwon = order(rival, "13900000404", "Tel");
        bid(me, unwon);
        // A report entry keyed by this driver's licenseid puts the order under the driver's
        // reports.
        StandIns.backend().order(reported).reports.put(me.licenseid, "1");
        new LocalSetting(app, phone + "PartakeOrder").PutString("OrderList", unwon + "," + lost);
        Activity main = main(phone);
        // A complaint against the rival is posted through the driver's session before the history
        // opens, so the tab shows it as pending.
        post(phone, "order/complaindriver", "{\"serial\":\"" + lost + "\",\"licenseid\":\"" + rival.licenseid + "\",\"poin\":\"市政府\"}");
        open(main, R.id.Main_OrderHistory);
        assertEquals(OrderHistory.class, Host.top().getClass());
        assertTrue(Host.texts().contains(tail(won, 6)));
        assertTrue(Host.texts().contains("订单已完成"));
        click("参与单");
        assertTrue(Host.texts().contains(tail(lost, 6)));
        assertTrue(Host.texts().contains("已参与 其他司机接单"));
        click("举报单");
        assertTrue(Host.texts().contains("待审核"));
        click("投诉单");
        assertTrue(Host.texts().contains(tail(reported, 6)));
        assertTrue(Host.texts().contains(" 待审核"));   // never accepted: no trip state before the review
        click("参与单");
        // Tapping a joined order that nobody won opens OrderViewDetail rather than the history
        // detail.
        click(tail(unwon, 6));
        assertEquals(OrderViewDetail.class, Host.top().getClass());
    }

    @Test
    public void j41_oneOrdersDetailAndItsVariants() {
        String phone = "13800000041";
        State.Driver me = StandIns.backend().addDriver(phone, "pw123456", 3);
        // Events 0, 1 and 2 show as in-trip, along with the three step labels and the passenger
        // phone's last four digits.
        String serial = order(me, "13900000411", "Tel", 0, 1, 2);
        open(main(phone), R.id.Main_OrderHistory);
        click(tail(serial, 6));
        Activity info = Host.top();
        assertEquals(OrderHistoryInfo.class, info.getClass());
        List<String> texts = shown(info);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("状态：行程中", "接单成功", "到达上车点", "乘客已上车", "0411")));
        // The same serialized "Bean" extra then opens the two other detail screens.
        Serializable bean = info.getIntent().getSerializableExtra("Bean");

        Activity variant = Host.start(new Intent(app, OrderDetailInfo.class).putExtra("Bean", bean), null);
        Host.run(1500);
        assertTrue(shown(variant).containsAll(Arrays.asList("状态：行程中", "乘客已上车")));

        OrderHistoryDetail detail = (OrderHistoryDetail) Host.start(new Intent(app, OrderHistoryDetail.class).putExtra("Bean", bean), null);
        Host.run(1500);
        assertTrue(Host.texts().contains("电话订单 No."));
        // The map detail holds three markers on screen.
        assertEquals(3, detail.aMap.getMapScreenMarkers().size());

        // Reopening the map detail with requests failing must show the network toast and leave no
        // progress bar.
        Steps.offline(() -> {
            Host.start(new Intent(app, OrderHistoryDetail.class).putExtra("Bean", bean), null);
            Host.run(1000);
        });
        assertEquals("网络连接失败！", toast());
        assertNull(BaseActivity.loadingProgressBar);
    }

    @Test
    public void j42_passengerLeavesTheBlacklist() {
        String phone = "13800000042";
        String passenger = "13900000421";
        State.Driver me = StandIns.backend().addDriver(phone, "pw123456", 3);
        // Event 7 makes the order ended. Adding the passenger's phone to blackPhones makes it
        // appear in the blacklist list.
        String serial = order(me, passenger, "Android", 0, 7);
        me.blackPhones.add(passenger);
        Activity person = openFromMain(phone, R.id.Main_PersonCenter);
        open(person, R.id.Person_Black);
        Activity list = Host.top();
        assertEquals(OrderHistoryList.class, list.getClass());
        click(tail(serial, 6));
        assertEquals(OrderBlackInfo.class, Host.top().getClass());
        assertTrue(shown(Host.top()).contains("状态：已结束"));
        Host.top().findViewById(R.id.orderhistory_black_remove).performClick();
        Host.run(500);
        click("确定");
        // After removal, the app returns to the same list instance, which no longer shows the
        // order.
        assertEquals(list, Host.top());
        assertFalse(me.blackPhones.contains(passenger));
        assertEquals("移除黑名单成功！", toast());
        assertFalse(shown(list).contains(tail(serial, 6)));
    }

    @Test
    public void j43_yearlyStatisticsPerMonthAndOtherYear() {
        String phone = "13800000043";
        State.Driver me = StandIns.backend().addDriver(phone, "pw123456", 3);
        State.Driver rival = StandIns.backend().addDriver("13810000043", "pw123456", 3);
        String won = order(me, "13900000431", "Android", 0, 6);
        bid(me, order(rival, "13900000432", "Android", 0));
        // A 200 penalty on the won order. Together with one won order and one lost bid, this makes
        // up this month's row.
        StandIns.backend().punish(phone, won, 200, "绕路");
        LocalDate lastYear = LocalDate.now().minusYears(1);
        // A third won order is moved to 10:00 on this day last year, so it counts only in last
        // year's statistics.
        StandIns.backend().order(order(me, "13900000433", "Android", 0, 6)).time =
                lastYear.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Activity census = openFromMain(phone, R.id.Main_OrderCensus);
        assertEquals(OrderCensus.class, census.getClass());
        // The row key is the year and the month padded to two digits, so month 3 gives "-03".
        String month = String.format("%d-%02d", LocalDate.now().getYear(), LocalDate.now().getMonthValue());
        assertEquals(Arrays.asList(month, "0.00（小时)", "2 ", "1 ", "1 "), row(month));

        census.findViewById(R.id.OrderSensus_Date_LL).performClick();
        Host.run(500);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.MonthPicker_Year)).setValue(lastYear.getYear());
        picker.findViewById(R.id.MonthPicker_OK).performClick();
        Host.run(1500);
        assertTrue(shown(census).contains(lastYear.getYear() + "年"));
        String then = String.format("%d-%02d", lastYear.getYear(), lastYear.getMonthValue());
        assertEquals(Arrays.asList(then, "0.00（小时)", "1 ", "1 ", "0 "), row(then));
    }

    @Test
    public void j44_penaltyIsPaidFromTheBalance() {
        String phone = "13800000044";
        State.Driver me = StandIns.backend().addDriver(phone, "pw123456", 3);
        String serial = order(me, "13900000441", "Android", 0, 6);
        // A penalty of 500 hundredths, which the pay screen shows as "5.00 元".
        StandIns.backend().punish(phone, serial, 500, "未按规定路线行驶");
        Activity person = openFromMain(phone, R.id.Main_PersonCenter);
        open(person, R.id.Person_Complain);
        Activity list = Host.top();
        assertEquals(ComplainHistoryList.class, list.getClass());
        assertTrue(shown(list).toString(), shown(list).containsAll(Arrays.asList("违规事由：未按规定路线行驶", "去处理 >", "状态：待处理")));
        click("去处理 >");
        Activity pay = Host.top();
        assertEquals(PayPunish.class, pay.getClass());
        assertTrue(shown(pay).toString(), shown(pay).contains("罚款 5.00 元 "));
        pay.findViewById(R.id.PayPunish_Submit).performClick();
        Host.run(500);
        click("确认处理");
        // With a zero balance, payment is refused and the pay screen stays on top.
        assertEquals("余额不足，请先充值", toast());
        assertEquals(pay, Host.top());

        // After crediting 800, the same payment succeeds and leaves 800 − 500 = 300. The list then
        // shows the penalty as handled, and tapping it again only gives a toast.
        StandIns.backend().credit(phone, 800, "充值");
        pay.findViewById(R.id.PayPunish_Submit).performClick();
        Host.run(500);
        click("确认处理");
        assertEquals(list, Host.top());
        assertEquals(300, StandIns.backend().balance(phone));
        assertTrue(shown(list).contains("已处理"));
        click("已处理");
        assertEquals("此违规已处理！", toast());
    }

    @Test
    public void j45_walletShowsTheBalance() {
        String phone = "13800000045";
        StandIns.backend().addDriver(phone, "pw123456", 3);
        // 12345 − 2000 = 10345 hundredths, which the wallet shows as "103.45".
        StandIns.backend().credit(phone, 12345, "充值");
        StandIns.backend().credit(phone, -2000, "提现");
        Activity person = openFromMain(phone, R.id.Main_PersonCenter);
        open(person, R.id.Person_Wallet);
        Activity wallet = Host.top();
        assertEquals(Wallet.class, wallet.getClass());
        assertEquals("103.45", ((TextView) wallet.findViewById(R.id.Wallet_Balance)).getText().toString());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.Wallet_ResPackage).getVisibility());
    }

    @Test
    public void j46_rechargeByQrIsCreditedOnlyOncePaid() {
        String phone = "13800000046";
        StandIns.backend().addDriver(phone, "pw123456", 3);
        open(openFromMain(phone, R.id.Main_PersonCenter), R.id.Person_Wallet);
        Activity wallet = Host.top();
        open(wallet, R.id.Wallet_Recharge);
        Recharge recharge = (Recharge) Host.top();
        assertTrue(shown(recharge).contains("当前余额：￥0.00"));
        // The 50 option becomes 5000 in the backend once paid.
        click("50元");
        click("支付宝支付");
        recharge.findViewById(R.id.Recharge_SubMit).performClick();
        Host.run(500);
        click("支付宝扫码支付");
        assertTrue(Host.texts().contains("请使用支付宝扫码支付"));
        // The screen keeps polling while payment is pending, so after 3.5 s the recharge screen is
        // still up and the balance is still 0.
        Host.run(3500);
        assertEquals(recharge, Host.top());
        assertEquals(0, StandIns.backend().balance(phone));

        // The trade number comes from the recharge screen's own QR bean. Marking it paid lets the
        // next poll credit 5000 and return to the wallet.
        assertTrue(StandIns.backend().markPaid(recharge.qrPayBean.out_trade_no));
        Host.run(3500);
        assertEquals(wallet, Host.top());
        assertEquals(5000, StandIns.backend().balance(phone));
        assertEquals("50.00", ((TextView) wallet.findViewById(R.id.Wallet_Balance)).getText().toString());
    }

    @Test
    public void j47_withdrawWithinTheBalance() {
        String phone = "13800000047";
        StandIns.backend().addDriver(phone, "pw123456", 3);
        StandIns.backend().credit(phone, 10000, "充值");
        open(openFromMain(phone, R.id.Main_PersonCenter), R.id.Person_Wallet);
        Activity wallet = Host.top();
        open(wallet, R.id.Wallet_WithDrawal);
        Activity withdraw = Host.top();
        assertEquals(WithDrawal.class, withdraw.getClass());
        // A balance of 10000 is shown as "100.00元" available to withdraw.
        assertTrue(shown(withdraw).contains("100.00元"));
        EditText price = withdraw.findViewById(R.id.WithDrawal_Price);
        // An amount of 0.3 is below the minimum, and 100.01 is above the available 100.00. Neither
        // changes the balance.
        price.setText("0.3");
        open(withdraw, R.id.WithDrawal_Submit);
        assertEquals("最小提现金额为0.50元！", toast());
        price.setText("100.01");
        open(withdraw, R.id.WithDrawal_Submit);
        assertEquals("输入金额超出可提现余额！", toast());
        assertEquals(10000, StandIns.backend().balance(phone));
        price.setText("20");
        withdraw.findViewById(R.id.WithDrawal_Submit).performClick();
        price.setText("");   // cleared before the check's reply
        Host.run(1500);
        // The dialog still shows 20.00, so the amount is read when submit is tapped, not when the
        // reply arrives.
        assertTrue(Host.texts().contains("将提现20.00元至微信零钱，并扣除1%的手续费，是否继续？"));
        click("取消");

        price.setText("30");
        open(withdraw, R.id.WithDrawal_Submit);
        // Confirming 30 takes exactly 10000 − 3000 = 7000; the 1% fee named in the dialog is not
        // taken from the balance.
        assertTrue(Host.texts().contains("将提现30.00元至微信零钱，并扣除1%的手续费，是否继续？"));
        click("确定");
        assertEquals("提现成功！", toast());
        assertEquals(wallet, Host.top());
        assertEquals(7000, StandIns.backend().balance(phone));
        assertEquals("70.00", ((TextView) wallet.findViewById(R.id.Wallet_Balance)).getText().toString());
    }

    @Test
    public void j48_billsListFilterAndDetail() {
        String phone = "13800000048";
        State.Driver me = StandIns.backend().addDriver(phone, "pw123456", 3);
        // A 5000 refund puts the balance at 50.00.
        StandIns.backend().credit(phone, 5000, "退款");
        Activity main = main(phone);
        String uuid = StandIns.backend().punish(phone, order(me, "13900000481", "Android", 0, 6), 200, "绕路");
        // Paying the 200 penalty through the driver's session leaves 5000 − 200 = 4800, so the row
        // shows "-2.00" and "48.00".
        assertTrue(post(phone, "d/paypunish", "{\"uuid\":\"" + uuid + "\"}").contains("true"));
        open(main, R.id.Main_PersonCenter);
        open(Host.top(), R.id.Person_Wallet);
        open(Host.top(), R.id.Wallet_List);
        Activity bills = Host.top();
        assertEquals(PayList.class, bills.getClass());
        // the bills are this month's, and the label names it
        assertEquals(String.format("%tY年%<tm月", System.currentTimeMillis()), ((TextView) bills.findViewById(R.id.PayList_Date)).getText().toString());
        assertTrue(row("违规处理").containsAll(Arrays.asList("交易渠道：钱包", "-2.00", "48.00")));
        assertTrue(row("接单退款").containsAll(Arrays.asList("+50.00", "50.00")));

        open(bills, R.id.PayList_Type_LL);
        // Filtering by the top-up type hides the penalty row but still lists the refund, whose
        // detail opens PayDetail.
        click("充值");
        assertFalse(shown(bills).contains("违规处理"));
        click("接单退款");
        Activity detail = Host.top();
        assertEquals(PayDetail.class, detail.getClass());
        assertTrue(shown(detail).containsAll(Arrays.asList("+50.00", "接单退款", "50.00")));
    }

    @Test
    public void j49_resourcePackageIsExchangedForPoints() {
        String phone = "13800000049";
        StandIns.backend().addDriver(phone, "pw123456", 3);
        // Gives an order package of 100 and a points package of 50, each lasting 30.
        StandIns.backend().grantPackage(phone, "按单计费包", 0, 100, 30);
        StandIns.backend().grantPackage(phone, "积分资源包", 2, 50, 30);
        open(openFromMain(phone, R.id.Main_PersonCenter), R.id.Person_Wallet);
        open(Host.top(), R.id.Wallet_ResPackage);
        Activity packages = Host.top();
        assertEquals(ResPackageList.class, packages.getClass());
        assertTrue(row("资源包类型：接单资源包").containsAll(Arrays.asList("按单计费包", "生效中", "余量：100单")));
        assertTrue(row("资源包类型：积分资源包").containsAll(Arrays.asList("生效中", "余量：50分")));
        String before = post(phone, "d/getdriverintegral", "{}");
        click("资源包类型：积分资源包");
        // Exchanging the points package empties it and adds 50 shown points, which is 50 × 1000 =
        // 50000 in the backend.
        click("确定");
        assertTrue(row("资源包类型：积分资源包").containsAll(Arrays.asList("已用完", "余量：0分")));
        assertEquals(integral(before) + 50000, integral(post(phone, "d/getdriverintegral", "{}")));
    }

    @Test
    public void j50_pointsAreListedBoughtAndItemised() {
        String seller = "13810000050";
        String phone = "13800000050";
        StandIns.backend().addDriver(seller, "pw123456", 3);
        StandIns.backend().addIntegral(seller, 20000);
        StandIns.backend().addDriver(phone, "pw123456", 3);
        StandIns.backend().credit(phone, 1000, "充值");
        Activity market = openFromMain(seller, R.id.Main_Integral);
        assertEquals(Integral.class, market.getClass());
        // The seller's 20000 appears as "20.000". One "+" and confirm lists points for sale, the
        // shown total drops to "18.000", and the on-sale count reads "2".
        click("上架");
        assertTrue(shown(market).contains("20.000"));
        open(market, R.id.MyIntegral_Sell);
        click("+");
        click("确定");
        assertEquals("积分上架成功！", toast());
        assertTrue(shown(market).contains("18.000"));
        assertEquals("2", ((TextView) market.findViewById(R.id.MyIntegral_OnSell)).getText().toString());
        market.finish();
        Host.run(1500);
        // After the market screen closes, the app's own DriverState holds the seller's new total
        // of 18000.
        assertEquals(18000, DriverAPP.getInstance().GetDriverState().integral);

        Activity mine = openFromMain(phone, R.id.Main_Integral);
        // Sellers are listed with a masked name. The buyer's 1000 drops to 900 and the seller
        // receives 100.
        click("卖家：司机∗∗∗∗");
        click("确定");
        click("确认购买");
        assertEquals("积分购买成功！", toast());
        assertEquals(900, StandIns.backend().balance(phone));
        assertEquals(100, StandIns.backend().balance(seller));
        click("明细");
        // The buyer's detail list records the purchase as "+1.000 分", and the bought count becomes
        // "1".
        assertTrue(row("买入积分").contains("+1.000 分"));
        assertEquals("1", ((TextView) mine.findViewById(R.id.Integral_Detail_Buyed)).getText().toString());
    }

    @Test
    public void j50_pointsMarketRefusesWithoutBalanceOrSparePoints() {
        String seller = "13810000150";
        String phone = "13800000150";
        StandIns.backend().addDriver(seller, "pw123456", 3);
        StandIns.backend().addIntegral(seller, 20000);
        StandIns.backend().addDriver(phone, "pw123456", 3);
        StandIns.backend().addIntegral(phone, 5000);
        main(seller);
        // The seller lists points through a direct post that uses the seller's session from
        // main(seller).
        assertTrue(post(seller, "d/sellintegral", "{\"price\":100,\"count\":1}").contains("true"));
        Activity market = openFromMain(phone, R.id.Main_Integral);
        click("卖家：司机∗∗∗∗");
        click("确定");
        // The buyer has points but no money, so payment is refused and the seller receives
        // nothing.
        assertEquals("当前账户余额不足，无法支付！", toast());
        assertEquals(0, StandIns.backend().balance(seller));
        click("上架");
        open(market, R.id.MyIntegral_Sell);
        // With only 5000 points, selling is refused and the buyer's points stay unchanged.
        assertEquals("当前积分等于或低于初始分，无法上架积分！", toast());
        assertEquals(5000, integral(post(phone, "d/getdriverintegral", "{}")));
    }

    @Test
    public void j51_ownPaymentQrIsUploadedAndDeleted() throws Exception {
        String phone = "13800000051";
        StandIns.backend().addDriver(phone, "pw123456", 3);
        open(openFromMain(phone, R.id.Main_PersonCenter), R.id.Person_QRCode);
        Activity qr = Host.top();
        assertEquals(QRCode.class, qr.getClass());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.tv_qr_hint).getVisibility());
        // With no code uploaded yet, the hint is shown and delete is disabled.
        assertFalse(qr.findViewById(R.id.btn_delete).isEnabled());

        File image = new File(app.getCacheDir(), "wechat-pay.png");
        // These bytes go to a cache file and are later compared with what the backend stores.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNgYPj/HwADAgH/kpsJ1AAAAABJRU5ErkJggg==");
        Files.write(image.toPath(), png);
        open(qr, R.id.btn_upload);
        // Upload asks the system photo picker; Host.answer returns the file's Uri as the chosen
        // image.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, Host.outside().getAction());
        Host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Host.run(1500);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(png, StandIns.backend().driver(phone).qrcode);
        assertEquals(View.GONE, qr.findViewById(R.id.tv_qr_hint).getVisibility());

        open(qr, R.id.btn_delete);
        // Deleting through the confirm dialog clears the backend's stored bytes and shows the hint
        // again.
        click("删除");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(StandIns.backend().driver(phone).qrcode);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.tv_qr_hint).getVisibility());
    }
}
