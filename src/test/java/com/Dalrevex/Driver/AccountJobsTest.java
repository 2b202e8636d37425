package com.Dalrevex.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.Dalrevex.Driver.Activity.Login;
import com.Dalrevex.Driver.Activity.MainActivity;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.Host;
import stub.StandIns;

/** Start-up, login, registration and account jobs (J1 to J13). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Application app;

    @Before
    public void boot() throws Exception {
        app = Host.boot();
    }

    private void loggedIn(String phone) {
        LocalSetting local = new LocalSetting(app, "LoginState");
        local.PutInt("isFirstLaunch", 1);
        local.PutBoolean("isLogin", true);
        local.PutString("PhoneNumber", phone);
    }

    @Test
    public void j1_consentThenLoginWhenLoggedOut() {
        Host.launch();
        Host.run(500);
        assertTrue(Host.texts().contains("确定"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Host.run(1500);
        assertEquals(Login.class, Host.top().getClass());
    }

    @Test
    public void j1_loggedInDriverLandsOnMainActivity() {
        StandIns.backend().addDriver("13800000001", "pw123456", 3);
        loggedIn("13800000001");
        Host.launch();
        Host.run(2000);
        assertEquals(MainActivity.class, Host.top().getClass());
    }
}
