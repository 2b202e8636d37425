/*
 * Draws a square ring: a gray full-circle track, a green arc from 12 o'clock for currentValue /
 * maxValue, and centered text. A click resets progress and starts an endless 1.2 s spin of a 90°
 * arc. Stop() cancels the spin and fills the ring, and detaching from the window also cancels it.
 * A non-null spinAnimator marks the detecting state; both onDraw and start read it.
 */
package com.Dalrevex.Driver.Utils.ProgressCircleView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 检测圆环：圆环显示进度，中间显示文字。
 * 点击后开始检测，圆环上有一段弧转动，Stop() 结束检测并把圆环画满。
 */
public class ProgressCircleView extends View {

	private Paint trackPaint;// 底环画笔
	private Paint circlePaint;// 进度画笔
	private Paint textPaint;// 文字画笔
	private String txt = "";
	private int maxValue = 100;
	private int currentValue = 0;
	/**
	 * The ring stroke is 6 dp. onDraw insets the radius by a full stroke width.
	 */
	private int circleWidth;
	private int defaultTextColor = Color.parseColor("#333333");
	private int textColor = defaultTextColor;
	// 转动弧的起始角度
	private float spinAngle = 0;
	private ValueAnimator spinAnimator;
	private final RectF oval = new RectF();

	public ProgressCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(circleWidth);
		trackPaint.setColor(Color.parseColor("#E0E0E0"));

		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeCap(Paint.Cap.ROUND);
		circlePaint.setStrokeWidth(circleWidth);
		circlePaint.setColor(Color.parseColor("#27B197"));

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 宽高保持一致，wrap_content 时默认 160dp
		int def = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
		int size = Math.min(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float center = size / 2;
		// The stroke is centered on r, so the ring's outer edge sits half a stroke inside the
		// bounds. For size 480 and stroke 18: r = 222, and the outer edge is at 231 < 240.
		float r = center - circleWidth;
		oval.set(center - r, center - r, center + r, center + r);
		canvas.drawCircle(center, center, r, trackPaint);
		// 进度从 12 点钟方向顺时针画
		float sweep = currentValue * 360.0f / maxValue;
		if (sweep > 0) {
			canvas.drawArc(oval, -90, sweep, false, circlePaint);
		}
		// 检测中：一段 90° 的弧转动
		if (spinAnimator != null) {
			// spinAngle runs from 0 to 360. Subtracting 90 makes the turn start at 12 o'clock, and
			// the spinning arc is drawn over any progress arc.
			canvas.drawArc(oval, spinAngle - 90, 90, false, circlePaint);
		}
		textPaint.setColor(textColor);
		// The text size is 1/8 of the side, so the text scales with the ring.
		textPaint.setTextSize(size / 8);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float baseline = center - (metrics.ascent + metrics.descent) / 2;
		canvas.drawText(txt, center, baseline, textPaint);
	}

	@Override
	public boolean performClick() {
		// 点击即开始检测
		start();
		return super.performClick();
	}

	private void start() {
		// A click during a spin is ignored and does not restart the animation.
		if (spinAnimator != null) return;
		// A new detection clears the old progress and any result text color before spinning.
		currentValue = 0;
		textColor = defaultTextColor;
		spinAnimator = ValueAnimator.ofFloat(0, 360);
		spinAnimator.setDuration(1200);
		spinAnimator.setInterpolator(new LinearInterpolator());
		spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
		spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				spinAngle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		spinAnimator.start();
		invalidate();
	}

	/**
	 * 结束检测：停止转动，圆环画满
	 */
	public void Stop() {
		if (spinAnimator != null) {
			spinAnimator.cancel();
			spinAnimator = null;
		}
		// Setting currentValue to maxValue gives a 360° sweep, so the ring is drawn full.
		currentValue = maxValue;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling here stops the animator from invalidating a view that is no longer on screen
		// and keeping it referenced.
		if (spinAnimator != null) {
			spinAnimator.cancel();
			spinAnimator = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 设置当前进度（0~100）
	 */
	public void setProgress(int percent) {
		// Multiplying before dividing keeps small values from dropping to zero: percent 33 with
		// max 100 gives 3300 / 100 = 33.
		this.currentValue = maxValue * percent / 100;
		invalidate();
	}

	public void setText(String txt) {
		this.txt = txt;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}
}
