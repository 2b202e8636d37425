/*
 * Base screen for the app's activities: on creation it colours the system bars and registers for
 * the "com.union.Exit" broadcast, which closes the screen. It also offers shared UI helpers. The
 * loading bar and the toast live in static fields, so one activity can replace or close what
 * another showed. The popup dialogs are centred and dim the window while they show. Only one popup
 * per activity is tracked in mPopupWindow, each dialog helper dismisses the previous one, and
 * dispatchTouchEvent drops touches to the activity while a popup shows. As an OkHttp Callback, a
 * failed request is reported to Bugly and becomes a toast on the main thread through MyHandler.
 */
package com.Dalrevex.Driver.Utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.LoadingProgress.LoadingProgressBar;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BaseActivity extends AppCompatActivity implements Callback, OnClickListener {
    /**
     * Holds the popup opened last by a dialog helper; it stays set after dismissal, so code checks
     * isShowing rather than null to know whether a dialog is up.
     */
    public PopupWindow mPopupWindow;

    //Loading Dialog
    public static LoadingProgressBar loadingProgressBar;

    //Toast
    public static Toast toast;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; onFailure may be called on another thread and hands its work over through it.
     */
    private MyHandler handler = new MyHandler();

    // Handler
    public class MyHandler extends Handler {
        /**
         * Every message, whatever its what or obj, shows the same short network-failure toast;
         * onFailure is its only sender in this class.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowShortToast("网络连接失败！");
        }
    }

    /**
     * 注册接收
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears translucent bars and asks for layout under the status and navigation bars, then
        // paints both bars with main_bg.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//布局延伸到状态栏与导航栏下
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //添加Flag把状态栏设为可绘制模式
        window.setStatusBarColor(getColor(R.color.main_bg)); //设置状态栏颜色
        window.setNavigationBarColor(getColor(R.color.main_bg));
        // In light mode the second setSystemUiVisibility replaces the flags set above, leaving
        // LIGHT_STATUS_BAR for dark icons plus LAYOUT_FULLSCREEN; in night mode the earlier flags
        // stay.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            window.setNavigationBarColor(getColor(R.color.main_bg)); //设置虚拟导航键背景颜色
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        //注册退出广播
        IntentFilter intentFilter = new IntentFilter();
        // Every BaseActivity registers here, so one "com.union.Exit" broadcast finishes all live
        // instances; the matching unregisterReceiver is in onDestroy, so the pair depends on each
        // created activity reaching onDestroy once.
        intentFilter.addAction("com.union.Exit");
        registerReceiver(discoveryReceiver, intentFilter);
        super.onCreate(savedInstanceState);
    }

    /**
     * 展示加载中
     */
    public void showLoading() {
        try {
            // The bar is kept in a static field, so hideLoading from any activity closes whichever
            // bar was shown last. A bar still shown is closed first so it is not lost.
            hideLoading();
            loadingProgressBar = new LoadingProgressBar(this);
            loadingProgressBar.loadingShow();
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers get no signal that the bar did not
            // appear.
            e.printStackTrace();
        }
    }

    /**
     * 展示加载中带 String
     */
    public void showLoading(String str) {
        try {
            // Same as showLoading() but passes a message to the bar; the earlier bar is closed
            // first for the same reason.
            hideLoading();
            loadingProgressBar = new LoadingProgressBar(this);
            loadingProgressBar.loadingShow(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭加载中
     */
    public void hideLoading() {
        // Calls after the first are no-ops, because the field is nulled after closing.
        if (loadingProgressBar != null) {
            loadingProgressBar.loadingHide();
            loadingProgressBar = null;
        }
    }

    /**
     * 返回 Activity
     */
    public void Finish(View view) {
        // The (View) parameter lets a layout bind this as an android:onClick handler; the view
        // itself is ignored.
        this.finish();
    }

    /**
     * 屏幕销毁
     */
    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate and closes any loading bar; because the bar is
        // static, this also closes a bar that another activity showed last.
        super.onDestroy();
        unregisterReceiver(discoveryReceiver);
        hideLoading();
    }

    /**
     * Dialog helpers call exactly one of these per button click, after dismissing the popup;
     * one-button dialogs only ever call onOKClick.
     */
    public interface OnButtonClickListener {
        /**
         * 点击确定按钮事件
         */
        void onOKClick();

        /**
         * 点击取消按钮事件
         */
        void onCancelClick();
    }

    /**
     * Empty so subclasses can override; nothing in this class registers the activity itself as a
     * click listener.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 展示 Toast
     */
    public void ShowToast(String res, int Gravity, int X, int Y) {
        // The static toast is shared by every activity, so cancelling it here hides a toast shown
        // from any screen through these helpers and keeps them from stacking.
        if (toast != null) {
            toast.cancel();
        }
        // Inflated with no parent, so the root layout_* attributes of item_toast_view are not
        // applied.
        View view = LayoutInflater.from(this).inflate(R.layout.item_toast_view, null);
        TextView text1 = view.findViewById(R.id.toast_text);
        text1.setText(res);
        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        // Gravity here is the int parameter carrying Gravity.* flags, with X and Y as pixel
        // offsets.
        toast.setGravity(Gravity, X, Y);
        toast.show();
    }

    /**
     * 展示 Toast
     */
    public void ShowToast(String res) {
        if (toast != null) {
            toast.cancel();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.item_toast_view, null);
        TextView text1 = view.findViewById(R.id.toast_text);
        text1.setText(res);
        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        // The toast is centred 200 px above the bottom edge.
        // ShowShortToast uses 160 px.
        toast.setGravity(Gravity.BOTTOM, 0, 200);
        toast.show();
    }

    /**
     * 展示简短 Toast
     */
    public void ShowShortToast(String res) {
        // Same as ShowToast(String) but with LENGTH_SHORT.
        if (toast != null) {
            toast.cancel();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.item_toast_view, null);
        TextView text1 = view.findViewById(R.id.toast_text);
        text1.setText(res);
        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM, 0, 160);
        toast.show();
    }

    /**
     * 展示 1-按钮 对话框
     */
    public void Show1BtnDialog(String content, String subcontent, String okContext, final OnButtonClickListener OKListener) {
        // Dialog with a main and a secondary line of text and a single button; OKListener must be
        // non-null because the click calls it without a check.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_1btn_2content, null);
        TextView Content = view.findViewById(R.id.dialog_content);
        Content.setText(content);
        TextView SubContent = view.findViewById(R.id.dialog_subcontent);
        SubContent.setText(subcontent);
        TextView OK = view.findViewById(R.id.dialog_ok);
        OK.setText(okContext);
        OK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs first, so onDismiss restores brightness before the listener runs
                // and the listener may open a new dialog.
                mPopupWindow.dismiss();
                OKListener.onOKClick();
            }
        });
        // The old popup is dismissed before the new one exists; its onDismiss resets alpha to 1,
        // and darkenBackground(0.5f) below runs after that, so the new dialog stays dimmed.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the width is then set to the screen width
        // minus 250 px, e.g. 1080 - 250 = 830 px.
        mPopupWindow = new PopupWindow(view, -1, -2);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        mPopupWindow.setWidth(screenWidth - 250);
        mPopupWindow.setTouchable(true);
        // Not focusable and not closed by outside touches, so the popup closes through its buttons
        // or a later helper call, while dispatchTouchEvent blocks the activity.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复亮度
                darkenBackground(1f);
            }
        });
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        darkenBackground(0.5f);
    }

    /**
     * 展示 1-按钮 对话框
     */
    public void Show1BtnDialog(String content, String okContext, final OnButtonClickListener OKListener) {
        // Same flow as the two-text version, using the dialog_1btn layout and one line of text.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_1btn, null);
        TextView Content = view.findViewById(R.id.dialog_content);
        Content.setText(content);
        TextView OK = view.findViewById(R.id.dialog_ok);
        OK.setText(okContext);
        OK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                OKListener.onOKClick();
            }
        });
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = new PopupWindow(view, -1, -2);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        mPopupWindow.setWidth(screenWidth - 250);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复亮度
                darkenBackground(1f);
            }
        });
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        darkenBackground(0.5f);
    }

    /**
     * 展示 2-按钮 带标题 对话框
     */
    public void Show2BtnDialogWithTitle(String title, String content, String cancelContext, String okContext, final OnButtonClickListener OKListener) {
        // Adds a title and a cancel button; each button dismisses first, then calls onCancelClick
        // or onOKClick respectively.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_2btn_v2, null);
        TextView Title = view.findViewById(R.id.dialog_title);
        Title.setText(title);
        TextView Content = view.findViewById(R.id.dialog_content);
        Content.setText(content);
        TextView Cancel = view.findViewById(R.id.dialog_cancel);
        Cancel.setText(cancelContext);
        TextView OK = view.findViewById(R.id.dialog_ok);
        OK.setText(okContext);
        Cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                OKListener.onCancelClick();
            }
        });
        OK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                OKListener.onOKClick();
            }
        });
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = new PopupWindow(view, -1, -2);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        mPopupWindow.setWidth(screenWidth - 250);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复亮度
                darkenBackground(1f);
            }
        });
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        darkenBackground(0.5f);
    }

    /**
     * 展示 2-按钮 对话框
     */
    public void Show2BtnDialog(String content, String cancelContext, String okContext, final OnButtonClickListener OKListener) {
        // Two-button variant without a title, using the dialog_2btn layout.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_2btn, null);
        TextView Content = view.findViewById(R.id.dialog_content);
        Content.setText(content);
        TextView Cancel = view.findViewById(R.id.dialog_cancel);
        Cancel.setText(cancelContext);
        TextView OK = view.findViewById(R.id.dialog_ok);
        OK.setText(okContext);
        Cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                OKListener.onCancelClick();
            }
        });
        OK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                OKListener.onOKClick();
            }
        });
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = new PopupWindow(view, -1, -2);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        mPopupWindow.setWidth(screenWidth - 250);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复亮度
                darkenBackground(1f);
            }
        });
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        darkenBackground(0.5f);
    }

    /**
     * 请求失败
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // Reports the exception to Bugly, then hands off to handler; what and obj are set, but
        // handleMessage reads neither.
        CrashReport.postCatchedException(e);
        Message message = handler.obtainMessage();
        message.obj = e;
        message.what = 0X00;
        handler.sendMessage(message);
    }

    /**
     * 请求成功
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
    }

    /**
     * 全屏显示
     */
    public void fullScreen(Activity activity) {
        // Acts on the given activity's window, but the night-mode check and the main_bg colour
        // come from this activity's resources.
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            // Light mode adds LIGHT_STATUS_BAR for dark icons; both modes lay content out under a
            // transparent status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getColor(R.color.main_bg));
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if no id is found, 0 is
        // returned.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 背景变暗
     */
    public void darkenBackground(Float bgcolor) {
        // Sets the alpha of the whole activity window, so 0.5 makes it half transparent and 1
        // restores it; FLAG_DIM_BEHIND is added on every call and is never cleared here.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * PopupWindow 显示时拦截触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops every touch to the activity while a helper popup shows; the
        // popup's own window still receives its touches, so its buttons work.
        if ((mPopupWindow != null && mPopupWindow.isShowing())) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * 接受退出广播
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        // Initialized during construction, before onCreate registers it.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only for the exit action, so other actions sent to this receiver are
            // ignored.
            if ("com.union.Exit".equals(intent.getAction())) {
                finish();
            }
        }
    };
}
