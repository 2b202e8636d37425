package com.Dalrevex.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.Dalrevex.Driver.Activity.MainActivity;
import com.Dalrevex.Driver.Activity.WorkingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Host;
import stub.StandIns;

/** Work, order and trip jobs (J14 to J39). */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {
    private Application app;

    @Before
    public void boot() throws Exception {
        app = Host.boot();
    }

    @Test
    public void j14_goingOnlineReachesWorkingWithPushBound() {
        String phone = "13800000014";
        StandIns.backend().addDriver(phone, "pw123456", 3);
        Host.moveTo(36.067, 120.383);
        Activity main = Host.start(new Intent(app, MainActivity.class).putExtra("PhoneNumber", phone), null);
        Host.run(2000);
        main.findViewById(R.id.Main_Work).performClick();
        Host.run(4000);
        assertEquals(WorkingActivity.class, Host.top().getClass());
        assertTrue(StandIns.push().isBound(phone));
    }
}
