/*
 * Draws eight dots on a ring; the brightest, largest dot steps clockwise once around each second,
 * and the dots behind it fade and shrink. The animator runs only while the view is attached and
 * shown on screen, and it is started or stopped whenever attachment or the visibility of the view
 * or its ancestors changes. setColor changes the dot color and triggers a redraw.
 */
package com.Dalrevex.Driver.Utils.SpinKit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 旋转加载指示器：一圈 8 个圆点，亮点顺时针转动。
 * 只在显示于窗口中时转动，隐藏或移出窗口即停止。
 * 默认青绿色，setColor 可改。
 */
public class SpinKitView extends View {

    private static final int DOT_COUNT = 8;
    private Paint dotPaint;
    private int color = Color.parseColor("#27B197");
    // 亮点的位置（0~DOT_COUNT）
    private float headIndex = 0;
    private ValueAnimator animator;

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content 时默认 32dp
        int def = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        // Padding larger than the view leaves no room, so nothing is drawn.
        if (size <= 0) return;
        float cx = getPaddingLeft() + w / 2.0f;
        float cy = getPaddingTop() + h / 2.0f;
        float dotR = size / 10.0f;
        // The ring radius leaves one dot radius of room, so the largest dot fits inside. Size 96
        // gives dotR 9.6 and r 38.4.
        float r = size / 2.0f - dotR;
        for (int i = 0; i < DOT_COUNT; i++) {
            // 离亮点越远越淡、越小
            float behind = (headIndex - i + DOT_COUNT) % DOT_COUNT;
            float fade = 1.0f - behind / DOT_COUNT;
            // Starting at -π/2 puts dot 0 at 12 o'clock. Screen y points down, so increasing i
            // runs clockwise.
            double angle = Math.PI * 2 * i / DOT_COUNT - Math.PI / 2;
            dotPaint.setColor(color);
            // Alpha is scaled from the color's own alpha after setColor resets it, so the dots
            // range from 20% to 100% of that alpha.
            dotPaint.setAlpha((int) (Color.alpha(color) * (0.2f + 0.8f * fade)));
            canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)),
                    dotR * (0.5f + 0.5f * fade), dotPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // This is called when the view or any ancestor changes visibility, so hiding a parent also
        // stops the spin.
        updateAnimation();
    }

    private void updateAnimation() {
        if (isAttachedToWindow() && isShown()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    private void startAnimation() {
        // An animator that is already running is kept and not restarted.
        if (animator != null) return;
        animator = ValueAnimator.ofFloat(0, DOT_COUNT);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Truncating to int moves the head one whole dot at a time, 8 steps per second.
                // The value 8 reached at the end of a cycle acts as dot 0 through the modulo.
                headIndex = (int) ((Float) animation.getAnimatedValue()).floatValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field lets the next startAnimation build a fresh animator.
            animator = null;
        }
    }
}
