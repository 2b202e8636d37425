/*
 * Draws a square gauge: a gray 270° track that starts at 135° (lower left) and runs clockwise to
 * 45°, a green arc over it for progress / max, and a centered label. Each setter stores its value
 * and calls invalidate, so onDraw always reads the latest max, progress and label. The text size
 * scales with the view, so the label grows with the gauge.
 */
package com.Dalrevex.Driver.Utils.ProgressCircleView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆弧进度条：270° 的底弧上画出 progress / max 的进度，中间显示标签文字。
 */
public class ArcSeekBar extends View {

	// 起始角度（左下）与总跨度
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;

	private Paint trackPaint;// 底弧画笔
	private Paint progressPaint;// 进度画笔
	private Paint textPaint;// 文字画笔
	private int max = 100;
	private int progress = 0;
	private String labelText = "";
	private float arcWidth;
	private final RectF oval = new RectF();

	public ArcSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 4 dp stroke; onDraw also uses it to inset the arc so the stroke stays inside the view.
		arcWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		trackPaint.setStrokeWidth(arcWidth);
		trackPaint.setColor(Color.parseColor("#E0E0E0"));

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setStrokeWidth(arcWidth);
		progressPaint.setColor(Color.parseColor("#27B197"));

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.parseColor("#333333"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content 时默认 48dp，正方形取较小边
		int def = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		// resolveSize returns an exact size as given and caps the default by an AT_MOST limit. A
		// match_parent width of 1080 px with a wrap_content height of 48 dp = 144 px at density 3
		// is measured as 144 × 144.
		int w = resolveSize(def, widthMeasureSpec);
		int h = resolveSize(def, heightMeasureSpec);
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float half = arcWidth / 2;
		// Insetting by half the stroke puts the stroke's outer edge on the view bounds.
		oval.set(half, half, size - half, size - half);
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
		// Canvas angles start at 3 o'clock and grow clockwise. Progress 50 of 100 gives ratio 0.5
		// and a sweep of 135°, which ends at 270°, straight up.
		float sweep = SWEEP_ANGLE * getRatio();
		if (sweep > 0) {
			canvas.drawArc(oval, START_ANGLE, sweep, false, progressPaint);
		}
		// 文字居中
		textPaint.setTextSize(size / 3.5f);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// Ascent is negative, so subtracting half of ascent + descent moves the baseline down
		// until the glyphs' vertical middle sits on the view's center.
		float baseline = size / 2 - (metrics.ascent + metrics.descent) / 2;
		canvas.drawText(labelText, size / 2, baseline, textPaint);
	}

	/**
	 * 进度占比，限定在 0~1；max 不大于 0 时为 0
	 */
	private float getRatio() {
		// A max of zero or less would divide by zero, so the ratio is 0. Progress below 0 or above
		// max is clamped, so the arc never leaves the track.
		if (max <= 0) return 0;
		float ratio = (float) progress / max;
		if (ratio < 0) ratio = 0;
		if (ratio > 1) ratio = 1;
		return ratio;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setLabelText(String labelText) {
		// A null label is stored as an empty string, so drawText always gets a non-null string.
		this.labelText = labelText == null ? "" : labelText;
		invalidate();
	}
}
