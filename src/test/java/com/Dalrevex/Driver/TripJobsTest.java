package com.Dalrevex.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.Dalrevex.Driver.Activity.AssignOrder;
import com.Dalrevex.Driver.Activity.MainActivity;
import com.Dalrevex.Driver.Activity.OrderDetail;
import com.Dalrevex.Driver.Activity.OrderFinish;
import com.Dalrevex.Driver.Activity.OrderPay;
import com.Dalrevex.Driver.Activity.WorkingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Host;
import stub.StandIns;

/** Trip, queue and push jobs (J25 to J39). */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
    private Application app;

    @Before
    public void boot() throws Exception {
        app = Host.boot();
    }

    private Activity online(String phone) {
        StandIns.backend().addDriver(phone, "pw123456", 3);
        Host.moveTo(36.067, 120.383);
        Activity main = Host.start(new Intent(app, MainActivity.class).putExtra("PhoneNumber", phone), null);
        Host.run(2000);
        main.findViewById(R.id.Main_Work).performClick();
        Host.run(3000);
        Host.moveTo(36.0671, 120.3831);
        Host.run(1000);
        assertEquals(WorkingActivity.class, Host.top().getClass());
        return Host.top();
    }

    private String accept(String phone, String passenger) {
        String serial = StandIns.backend().assignOrder(phone, "五四广场", "青岛火车站", 36.0617, 120.3846, "Android", passenger);
        Host.run(1000);
        assertEquals(AssignOrder.class, Host.top().getClass());
        Host.top().findViewById(R.id.AssignOrder_Accept).performClick();
        Host.run(5000);
        assertEquals(OrderDetail.class, Host.top().getClass());
        return serial;
    }

    private void next(int times) {
        for (int i = 0; i < times; i++) {
            Host.top().findViewById(R.id.OrderDetail_Next).performClick();
            Host.run(1500);
        }
    }

    @Test
    public void j29_finishUploadsEventSixAndClosesTrip() {
        String phone = "13800000291";
        online(phone);
        String serial = accept(phone, "13900000291");
        Activity detail = Host.top();
        next(3);
        assertEquals(OrderFinish.class, Host.top().getClass());
        Host.top().findViewById(R.id.Order_Finish).performClick();
        Host.run(2000);
        assertEquals(6, StandIns.backend().order(serial).lastEvent());
        assertTrue(detail.isDestroyed());
        assertEquals(WorkingActivity.class, Host.top().getClass());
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
        next(3);
        Activity pay = Host.top();
        assertEquals(OrderPay.class, pay.getClass());
        ((EditText) pay.findViewById(R.id.Car_Money)).setText("12.5");
        ((EditText) pay.findViewById(R.id.Other_Money)).setText("3");
        assertTrue(Host.texts().contains("向乘客线上收款15.50元"));
        pay.findViewById(R.id.OrderPay_OnLine).performClick();
        Host.run(1000);
        assertEquals(OrderFinish.class, Host.top().getClass());
        assertEquals("15.50", Host.top().getIntent().getStringExtra("Price"));
    }
}
