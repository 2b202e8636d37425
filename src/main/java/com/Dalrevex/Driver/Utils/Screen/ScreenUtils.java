/*
 * Reports whether the navigation bar shows and how tall its bottom inset is, by installing an
 * insets listener on the activity's decor view. The listener remembers the last reported state, so
 * inset passes with unchanged values never reach the callback. Calling it again replaces any
 * earlier insets listener on that decor view.
 */
package com.Dalrevex.Driver.Utils.Screen;

import android.app.Activity;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 屏幕相关工具
 */
public class ScreenUtils {

    public interface OnNavigationStateListener {
        /**
         * @param showing      导航栏是否显示
         * @param navBarHeight 导航栏高度（px），不显示时为 0
         */
        void onNavigationState(Boolean showing, int navBarHeight);
    }

    /**
     * 监听窗口的导航栏变化。首次收到窗口边衬时回调一次，之后只在显示状态或高度改变时回调。
     * 回调在主线程执行。
     */
    public static void isNavigationBarChanged(Activity activity, final OnNavigationStateListener listener) {
        View decorView = activity.getWindow().getDecorView();
        ViewCompat.setOnApplyWindowInsetsListener(decorView, new OnApplyWindowInsetsListener() {
            // This state belongs to one registration; a null lastShowing means nothing has been
            // reported yet.
            private Boolean lastShowing = null;
            private int lastHeight = -1;

            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int height = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                // Only the bottom inset counts. A side navigation bar in landscape has a bottom
                // inset of 0, so it reports showing false with height 0.
                boolean showing = insets.isVisible(WindowInsetsCompat.Type.navigationBars()) && height > 0;
                if (!showing) {
                    height = 0;
                }
                // A first pass with (true, 126) is reported, a repeat of (true, 126) is skipped,
                // and a later hide reports (false, 0).
                if (lastShowing == null || lastShowing != showing || lastHeight != height) {
                    lastShowing = showing;
                    lastHeight = height;
                    listener.onNavigationState(showing, height);
                }
                // 交回系统默认处理，布局照常适配
                return ViewCompat.onApplyWindowInsets(v, insets);
            }
        });
        // This asks for a fresh insets pass, so the first callback arrives without waiting for a
        // system change.
        ViewCompat.requestApplyInsets(decorView);
    }
}
