/*
 * Square custom view that draws a thin outer ring, a gradient progress arc starting at twelve
 * o'clock and a centred caption. The constructor reads colours and ring width from the
 * circleProgressBar styleable and prepares three paints. onDraw derives the centre and radius from
 * the view width and passes them to drawCircle and drawText. Setters change fields and call
 * invalidate, so changes show on the next draw. setProgress turns a percentage into currentValue
 * either at once or through a short overshooting animation that updates currentValue on each
 * frame.
 */
package com.Dalrevex.Driver.Utils.ProgressCircleView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.Dalrevex.Driver.R;

/**
 * 数字圆环
 */
public class CircleNumberView extends View {

	private Paint firstPaint;//外环画笔
	private Paint circlePaint;// 完成进度画笔
	private Paint textPaint;// 文字画笔
	// 类型字符串
	private String txt = "检测中";
	// 最大进度
	private int maxValue = 100;
	// 当前进度
	private int currentValue = 0;
	// 完成的角度（0~360）
	private float alphaAngle;
	// 圆环宽度
	private int circleWidth;
	// 第一条颜色（外圈细环）
	private int firstColor;
	// 第二条颜色
	private int secondColor;
	// 字体颜色
	private int textColor;
	// 环状渐变颜色
	private int[] colorArray = new int[] { Color.parseColor("#27B197"),  Color.parseColor("#00A6D5"), };
	
	
	public CircleNumberView(Context context) {
		this(context,null);
	}

	public CircleNumberView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public CircleNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs,defStyleAttr);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.circleProgressBar, defStyleAttr, 0);
		// getIndexCount covers only attributes that actually have values, so an unset attribute is
		// never visited and its field keeps the Java default of 0 rather than the fallback passed
		// to getColor or getDimensionPixelSize.
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++)
		{
			int attr = a.getIndex(i);
			if(attr == 2){
				this.firstColor = a.getColor(attr, Color.LTGRAY);
			}
			else if(attr == 3){
				this.secondColor = a.getColor(attr, getResources().getColor(R.color.defaultcolor));
			}
			else if(attr == 1){
				this.circleWidth = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
			}
			else if(attr == 0){
				this.textColor = a.getColor(attr, Color.BLACK);
			}
		}
		Log.i("CircleNumberView", "circleWidth:" + circleWidth + ",sencondColor:" + secondColor + ",n:" + n);
		// Called after all reads; the TypedArray must not be touched afterwards.
		a.recycle();
		// 画笔初始化
		firstPaint = new Paint();
		firstPaint.setAntiAlias(true); // 开启抗锯齿
		firstPaint.setDither(true);// 设置防抖动
		// The outer ring always uses a fixed 2 px stroke, independent of circleWidth.
		firstPaint.setStrokeWidth(2);
		firstPaint.setColor(firstColor);

		// 画笔初始化
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true); // 开启抗锯齿
		circlePaint.setDither(true);// 设置防抖动
		// Takes the width read above; setCircleWidth replaces it later.
		circlePaint.setStrokeWidth(circleWidth);

		textPaint = new Paint();
		textPaint.setAntiAlias(true); // 开启抗锯齿
		textPaint.setDither(true);// 设置防抖动

	}

	/**
	 * Both sides take the smaller spec size whatever the spec mode, so a 300 by 200 spec measures
	 * 200 by 200.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		// 宽高保持一致
		setMeasuredDimension(Math.min(widthSpecSize, heightSpecSize),
				Math.min(widthSpecSize, heightSpecSize));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// One dp in pixels, added to the radius: with width 400, circleWidth 12 and density 2, the
		// centre is 200 and r = 200 − 6 − 40 + 2 = 156.
		int second = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		// 圆心坐标（宽度的一半）
		int GuiJmR = getWidth() / 2;
		// 进度环半径
		int r = GuiJmR - circleWidth / 2 - 40 + second;
		// 开始画圆环
		drawCircle(canvas, GuiJmR, r);
		// 开始写字
		drawText(canvas, GuiJmR, r);

	}

	/**
	 * @param canvas
	 * @param GuiJmR 圆心坐标
	 * @param r 进度环半径
	 */
	private void drawCircle(Canvas canvas, int GuiJmR, int r) {
		// 清除渐变色
		firstPaint.setShader(null);
		// 设置外圈细环颜色
		firstPaint.setColor(firstColor);
		// The thin ring is drawn 40 px outside the progress radius, at 196 for r 156.
		firstPaint.setStyle(Paint.Style.STROKE);
		// 画外圈细环
		canvas.drawCircle(GuiJmR, GuiJmR, r + 40, firstPaint);
		// 画进度环
		// 进度环所在的外接矩形
		RectF oval = new RectF(GuiJmR - r, GuiJmR - r, GuiJmR + r, GuiJmR + r);
		circlePaint.setShader(null);
		
		// Rebuilt on each draw so that setColorArray takes effect; the gradient runs diagonally
		// from (circleWidth, circleWidth) to the opposite measured corner, with colours evenly
		// spaced because positions is null.
		Shader mShader = new LinearGradient(circleWidth, circleWidth,
				getMeasuredWidth() - circleWidth,
				getMeasuredHeight() - circleWidth, colorArray, null,
				Shader.TileMode.MIRROR); // 一个材质,打造出一个线性梯度沿著一条线。
		// While a shader is set, it supplies the arc's colour, and the paint colour contributes
		// only its alpha.
		circlePaint.setShader(mShader);

		// 设置空心
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setShadowLayer(10, 10, 10, Color.RED);
		// The sweep is currentValue/maxValue of 360 degrees, clockwise from −90 (top): 25 of 100
		// gives 90 degrees, a quarter ring.
		circlePaint.setColor(secondColor);
		// 设置圆为圆角
		circlePaint.setStrokeCap(Paint.Cap.ROUND);
		// 角度 alpha
		alphaAngle = currentValue * 360.0f / maxValue * 1.0f;
		// 绘制
		canvas.drawArc(oval, -90, alphaAngle, false, circlePaint);

	}

	/**
	 * @param canvas
	 * @param GuiJmR 圆心坐标
	 * @param r 进度环半径
	 */
	private void drawText(Canvas canvas, int GuiJmR, int r) {
		textPaint.setTextAlign(Paint.Align.CENTER);// 居中
		// 设置字体颜色
		textPaint.setColor(textColor);
		// 设置字体大小
		textPaint.setTextSize(40.0f);
		textPaint.setStrokeWidth(0);
		Rect rect = new Rect();
		// 设置字体范围
		textPaint.getTextBounds(txt, 0, txt.length(), rect);
		// 绘制文字
		Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		// Centres the font's top-to-bottom span vertically: with top −38 and bottom 10, the
		// baseline is centre + 24 − 10 = centre + 14.
		int baseline = GuiJmR + (metrics.bottom - metrics.top) / 2 - metrics.bottom;
		canvas.drawText(txt,GuiJmR,baseline, textPaint);
	}
	/**
	 * 设置圈的宽度
	 * 
	 * @param circleWidth
	 */
	public void setCircleWidth(int circleWidth) {
		// The argument is in dp and is converted to pixels, whereas the styleable value is already
		// in pixels.
		this.circleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleWidth, getResources().getDisplayMetrics());
		circlePaint.setStrokeWidth(this.circleWidth);
		invalidate();
	}

	/**
	 * 设置外圈细环的颜色
	 * 
	 * @param firstColor
	 */
	public void setFirstColor(int firstColor) {
		this.firstColor = firstColor;
		circlePaint.setColor(this.firstColor);
		invalidate();
	}

	/**
	 * 设置圈的颜色
	 * 
	 * @param secondColor
	 */
	public void setSecondColor(int secondColor) {
		this.secondColor = secondColor;
		circlePaint.setColor(this.secondColor);
		invalidate();
	}

	/**
	 * 设置字符颜色
	 * 
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(this.textColor);
		invalidate();
	}

	/**
	 * 设置环状渐变颜色
	 * 
	 * @param color_arr 颜色数组
	 */
	public void setColorArray(int[] color_arr) {
		this.colorArray = color_arr;
		invalidate();
	}

	/**
	 * 设置当前进度
	 * 
	 * @param percent 进度
	 */
	public void setProgress(int percent) {
		// Scaled to maxValue and then clamped to 0..100: with maxValue 100, 150 becomes 100 and −5
		// becomes 0.
		percent = this.maxValue * percent / 100;
		if (percent < 0) {
			percent = 0;
		}
		if (percent > 100) {
			percent = 100;
		}
		this.currentValue = percent;
		invalidate();
	}

	/**
	 * 设置字符
	 * 
	 * @param txt 字符
	 */
	public void setText(String txt) {
		this.txt = txt;
		invalidate();
	}

	/**
	 * 设置当前进度带渐变效果
	 * @param percent 百分比
	 * @param diff 是否使用动画
	 */
	public void setProgress(int percent, boolean diff) {
		// 换算百分比
		int value = this.maxValue * percent / 100;
		if (value < 0) {
			value = 0;
		}

		if (value > 100) {
			value = 100;
		}

		if (diff == false) {
			// Passes the raw percent, which the other overload scales and clamps itself; value is
			// used only by the animation.
			setProgress(percent);
		} else {
			// Starts from 0 on every call, so the ring refills from empty. The overshoot
			// interpolator can briefly push currentValue past value before it settles within the
			// 100 ms run.
			ValueAnimator valueAnimator = ValueAnimator.ofInt(0, value);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					currentValue = (Integer) animation.getAnimatedValue();
					invalidate();
				}
			});
			// 设置回弹效果
			valueAnimator.setInterpolator(new OvershootInterpolator());
			valueAnimator.setDuration(100); // 设置时间越短越快
			valueAnimator.start();
		}
	}
}
