/*
 * Shows a stroked square that the camera screen moves to a touch point, then recolours by the
 * focus outcome and hides on a timer. startFocus centres and reveals the frame and arms a long
 * hide timeout. onFocusSuccess or onFocusFailed, called after it, restroke the same drawable and
 * swap that timeout for a short one. One Handler on the main looper runs every view change, and
 * the shared hideRunnable is the single pending hide, cancelled before each new one is posted.
 */
package com.Dalrevex.Driver.Utils.Camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 相机对焦框。startFocus 在触点处显示白框，对焦成功变绿、失败变红，随后自动隐藏。
 * 各方法可在任意线程调用，界面改动都转到主线程执行。
 */
public class FocusImageView extends AppCompatImageView {

    private static final int COLOR_FOCUSING = Color.WHITE;
    private static final int COLOR_SUCCESS = Color.parseColor("#27B197");
    private static final int COLOR_FAILED = Color.parseColor("#E53935");
    // 结果显示多久后隐藏（毫秒）
    private static final long HIDE_DELAY = 800;
    // 对焦无结果时的最长显示时间（毫秒）
    private static final long FOCUS_TIMEOUT = 3500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GradientDrawable frame = new GradientDrawable();
    /**
     * Only one instance exists, so removeCallbacks with it cancels whichever hide is pending.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 对焦框是一个描边方框
        frame.setShape(GradientDrawable.RECTANGLE);
        frame.setColor(Color.TRANSPARENT);
        frame.setStroke(dp(2), COLOR_FOCUSING);
        setImageDrawable(frame);
        setVisibility(View.GONE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 以 point（屏幕坐标）为中心显示对焦框
     */
    public void startFocus(final Point point) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancels the hide from an earlier focus so it cannot close this new frame early.
                mainHandler.removeCallbacks(hideRunnable);
                // 隐藏时可能还没量过尺寸，取布局给的宽高
                int w = getLayoutParams().width;
                int h = getLayoutParams().height;
                // 换算成父布局内的坐标
                int[] parentLoc = new int[2];
                ((View) getParent()).getLocationOnScreen(parentLoc);
                // Centres the frame on the touch: with point.x 500, the parent at screen x 100 and
                // a width of 80, X becomes 500 - 100 - 40 = 360.
                setX(point.x - parentLoc[0] - w / 2.0f);
                setY(point.y - parentLoc[1] - h / 2.0f);
                // Resets the stroke, since a previous result may have left it in a result colour.
                frame.setStroke(dp(2), COLOR_FOCUSING);
                setVisibility(View.VISIBLE);
                setScaleX(1.2f);
                setScaleY(1.2f);
                animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                // Hides the frame even if no result call ever arrives.
                mainHandler.postDelayed(hideRunnable, FOCUS_TIMEOUT);
            }
        });
    }

    public void onFocusSuccess() {
        showResult(COLOR_SUCCESS);
    }

    public void onFocusFailed() {
        showResult(COLOR_FAILED);
    }

    private void showResult(final int color) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(hideRunnable);
                frame.setStroke(dp(2), color);
                mainHandler.postDelayed(hideRunnable, HIDE_DELAY);
            }
        });
    }
}
