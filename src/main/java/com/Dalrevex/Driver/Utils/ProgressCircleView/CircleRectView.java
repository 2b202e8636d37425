/*
 * Draws 50 filled bars, each 6 px wide and 6 dp tall, hanging inward from a circle whose radius is
 * half the shorter side minus 40. The canvas turns 10 degrees about the centre between bars, and
 * setDotColor sets their colour.
 */
package com.Dalrevex.Driver.Utils.ProgressCircleView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 矩形圆环
 */
public class CircleRectView extends View {

	private Paint mPaint = new Paint();

	public CircleRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleRectView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setShader(null);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		// A 300 by 400 view gives r = 150 − 40 = 110.
		float r = ((getWidth() < getHeight()) ? getWidth() : getHeight()) / 2.0f - 40.0f;

		float axisX = getWidth() / 2.0f; // x轴
		float axisY = getHeight() / 2.0f; // y轴
		// 设置画笔样式为填充
		mPaint.setStyle(Paint.Style.FILL);
		int RectHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		// 循环绘制50个矩形
		canvas.save();
		// 50 turns of 10 degrees cover 500 degrees, so bars after the 36th fall on earlier ones;
		// restore undoes the accumulated rotation.
		for (int i = 0; i < 50; i++) {
			canvas.drawRect(axisX - 3, axisY - r, axisX + 3, axisY - r + RectHeight, mPaint);
			// 画布旋转10度（相对视图中心点）
			canvas.rotate(10, axisX, axisY);
		}
		canvas.restore();
	}
	
	public void setDotColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}
}
