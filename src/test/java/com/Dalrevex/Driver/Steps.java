package com.Dalrevex.Driver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.Dalrevex.Driver.Activity.MainActivity;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.NetWork.OkHttpUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import stub.Host;
import stub.StandIns;

/** What the job tests do on the device and see on its screen. */
final class Steps {
    private Steps() {
    }

    /** The driver (added when new) opens MainActivity at this place. */
    static Activity main(String phone, double lat, double lng) {
        if (StandIns.backend().driver(phone) == null) {
            StandIns.backend().addDriver(phone, "pw123456", 3);
        }
        Host.moveTo(lat, lng);
        Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("PhoneNumber", phone), null);
        Host.run(2000);
        return main;
    }

    static Activity main(String phone) {
        return main(phone, 36.067, 120.383);
    }

    /** Lets the app run until the condition holds (at most five minutes of device time). */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Host.run(200);
        }
    }

    /** Does the step with the backend out of reach, as with no network, then lets the app reach it again. */
    static void offline(Runnable step) {
        try {
            Field url = HttpFactory.class.getDeclaredField("URL");
            url.setAccessible(true);
            Object online = url.get(null);
            url.set(null, "http://127.0.0.1:1/");
            try {
                step.run();
            } finally {
                url.set(null, online);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the app has requests in flight. */
    static boolean busy() {
        Dispatcher calls = OkHttpUtil.getInstance().dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() > 0;
    }

    /** The topmost shown view with this id in any window (activity, dialog, popup, sheet). */
    static View onTop(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).isShown() ? windows.get(i).findViewById(id) : null;
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no view on screen with id " + id);
    }

    /** The text of the latest toast (the app's own toast layout or a plain one), or null. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View custom = t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
        return custom != null ? ((TextView) custom).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The texts shown by one activity's window (not its dialogs). */
    static List<String> shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible TextViews in this view. */
    static List<String> texts(View view) {
        return Host.texts(view);
    }

    /** A request to the backend as the logged-in app of this driver sends it. */
    static String post(String phone, String route, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StandIns.backend().url() + route).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("token", StandIns.backend().driver(phone).token);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
