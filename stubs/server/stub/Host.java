package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Android host under Robolectric: the device's identity and location, and the
 * system's part in running the app — starting the activities and services the app asks for,
 * handing results back to the caller, and letting the main looper and the clock run.
 */
public final class Host {
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final Map<Activity, Object[]> callers = new HashMap<>();
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static final List<Object[]> outside = new ArrayList<>();
    private static boolean away;
    private static long uptime;
    private static long epoch;
    private static Location fix;

    private Host() {
    }

    /** Starts the stand-in servers and gives the device its identity, signature and a location; the device clock never runs back. */
    public static Application boot() throws Exception {
        StandIns.start();
        if (uptime > SystemClock.uptimeMillis()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
        }
        // the device's wall clock: the time of day at boot, run on by the device clock, never back
        epoch = Math.max(epoch, System.currentTimeMillis() - SystemClock.elapsedRealtime());
        fix = null;
        activities.clear();
        callers.clear();
        // the previous run's process ends: its services stop (and drop their connections)
        for (ServiceController<? extends Service> service : services.values()) {
            try {
                service.destroy();
            } catch (RuntimeException e) {
                // its receivers went with the previous run
            }
        }
        services.clear();
        outside.clear();
        away = false;
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d846");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d846");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082016a30820113a003020102")};
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", backCamera());
        return app;
    }

    /** The device's back camera as camera2 describes it: 16:9 and 4:3 streams for preview, YUV and JPEG. */
    private static CameraCharacteristics backCamera() {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(c);
        s.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[]{CameraMetadata.CONTROL_AE_MODE_OFF, CameraMetadata.CONTROL_AE_MODE_ON});
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE});
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[]{CameraMetadata.CONTROL_AWB_MODE_OFF, CameraMetadata.CONTROL_AWB_MODE_AUTO});
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(0, 0));
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(15, 30)});
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 1f);
        int[] formats = {0x21, 0x22, 0x23}; // HAL BLOB (JPEG), IMPLEMENTATION_DEFINED (preview), YCbCr_420_888
        int[][] sizes = {{1920, 1080}, {1280, 720}, {640, 480}, {320, 240}, {320, 180}};
        List<StreamConfiguration> streams = new ArrayList<>();
        List<StreamConfigurationDuration> frames = new ArrayList<>();
        List<StreamConfigurationDuration> stalls = new ArrayList<>();
        for (int format : formats) {
            for (int[] size : sizes) {
                streams.add(new StreamConfiguration(format, size[0], size[1], false));
                frames.add(new StreamConfigurationDuration(format, size[0], size[1], 33333333L));
                stalls.add(new StreamConfigurationDuration(format, size[0], size[1], 0L));
            }
        }
        StreamConfiguration[] none = new StreamConfiguration[0];
        StreamConfigurationDuration[] noDurations = new StreamConfigurationDuration[0];
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                streams.toArray(none), frames.toArray(noDurations), stalls.toArray(noDurations),
                none, noDurations, noDurations, none, noDurations, noDurations, none, noDurations, noDurations,
                none, noDurations, noDurations, null, null, false));
        return c;
    }

    /** The device reports a GPS fix, stamped by the device clock, with the speed and bearing from the previous fix. */
    public static void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(epoch + SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (fix != null && location.getTime() > fix.getTime()) {
            location.setSpeed(fix.distanceTo(location) * 1000f / (location.getTime() - fix.getTime()));
            location.setBearing(fix.bearingTo(location));
        }
        fix = location;
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(location);
    }

    /** Launches the app from its launcher entry, as the home screen does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
    }

    /** Starts one activity with the given intent; the one it covers is paused before and stopped after. */
    public static Activity start(Intent intent, Object[] caller) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (top() != null && top().getClass() == cls && !top().isFinishing() && singleTop(intent)) {
                // as Android: a singleTop screen already on top takes the intent in onNewIntent
                activities.get(activities.size() - 1).newIntent(intent);
                return top();
            }
            ActivityController<? extends Activity> below = activities.isEmpty() || !top().isResumed() ? null : activities.get(activities.size() - 1);
            if (below != null) {
                below.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller);
            if (below != null) {
                below.stop();
            }
            tasks(RuntimeEnvironment.getApplication());
            if (caller != null) {
                callers.put(controller.get(), caller);
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean singleTop(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Lets the app run for the given time: main looper, clock, background threads, and the host's part. */
    public static void run(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Intent intent;
            // stop before start: stopService then startService in one step restarts the service
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = services.remove(load(intent));
                if (service != null) {
                    service.destroy();
                }
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<?> cls = load(intent);
                if (!services.containsKey(cls)) {
                    services.put(cls, Robolectric.buildService(cls.asSubclass(Service.class), intent).create());
                }
                services.get(cls).startCommand(0, 1);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (away && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                    // the app's task exists: it comes back to the front as it was
                    activities.get(activities.size() - 1).restart().resume();
                    away = false;
                } else if (intent.getComponent() == null) {
                    outside.add(new Object[]{intent, forResult(intent)});
                } else {
                    start(intent, forResult(intent));
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                Activity activity = controller.get();
                if (activity.isFinishing()) {
                    // as Android: it pauses, the caller gets its result, the screen below comes back, then it stops
                    boolean resumed = activity.isResumed();
                    boolean onTop = activity == top();
                    activities.remove(controller);
                    if (resumed) {
                        controller.pause();
                    }
                    Object[] caller = callers.remove(activity);
                    ShadowActivity shadow = shadowOf(activity);
                    if (caller != null && !((Activity) caller[0]).isDestroyed()) {
                        shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1], shadow.getResultCode(), shadow.getResultIntent());
                    }
                    if (onTop && !away && top() != null && !top().isFinishing() && !top().isResumed()) {
                        activities.get(activities.size() - 1).restart().resume();
                    }
                    if (resumed) {
                        controller.stop();
                    }
                    controller.destroy();
                }
            }
            tasks(app);
        }
        uptime = SystemClock.uptimeMillis();
    }

    private static Object[] forResult(Intent intent) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            ShadowActivity.IntentForResult pending;
            while ((pending = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (pending.intent.filterEquals(intent)) {
                    return new Object[]{activity, pending.requestCode};
                }
            }
        }
        return null;
    }

    /** What the system tells of the running task and services (ActivityManager). */
    private static void tasks(Application app) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (top() != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top().getComponentName();
            tasks.add(task);
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> cls : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, cls);
            running.add(info);
        }
        ActivityManager manager = app.getSystemService(ActivityManager.class);
        shadowOf(manager).setTasks(tasks);
        shadowOf(manager).setServices(running);
    }

    private static Class<?> load(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The latest intent the app sent to another app (camera, dialer, browser), or null. */
    public static Intent outside() {
        return outside.isEmpty() ? null : (Intent) outside.get(outside.size() - 1)[0];
    }

    /** The other app answers the latest intent sent to it: the result goes to the activity that asked for one. */
    public static void answer(int resultCode, Intent data) {
        Object[] caller = (Object[]) outside.remove(outside.size() - 1)[1];
        if (caller != null && !((Activity) caller[0]).isDestroyed()) {
            shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1], resultCode, data);
        }
    }

    /** The user leaves the app with the Home key: the activity on screen is paused and stopped. */
    public static void home() {
        away = true;
        for (ActivityController<? extends Activity> controller : activities) {
            if (!controller.get().isFinishing() && controller.get().isResumed()) {
                controller.pause().stop();
            }
        }
    }

    /** The activity on top, or null when none runs. */
    public static Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The running service of this class, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        return controller == null ? null : cls.cast(controller.get());
    }

    /** The texts of every visible TextView in the windows on screen (activities, dialogs, sheets). */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown()) {
                collect(root, out);
            }
        }
        return out;
    }

    /** The texts of the visible TextViews in this view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the windows on screen, bottom to top, into a PNG file. */
    public static void screenshot(File file) throws Exception {
        View base = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown()) {
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

}
