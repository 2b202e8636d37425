/*
 * Draws a map scale bar: a horizontal line with end ticks and a distance label centred above it,
 * white on the night map and black otherwise. refreshScaleView reads the map's distance per pixel
 * and type, sets the bar to 200px, formats the label and asks for layout and a redraw. onMeasure
 * sizes the view from the bar width and the label bounds held in rect, but rect is only refilled
 * by getTextBounds in onDraw, so measuring uses the previous draw's label size. onDraw in turn
 * places everything from viewHeight, which onMeasure stores.
 */
package com.Dalrevex.Driver.Utils.AMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.AMap;
import com.autonavi.amap.mapcore.IPoint;

import java.text.DecimalFormat;

public final class MapScaleView extends View {
    private static final float PADDING_PX = 2.0f;
    private static final int maxWidth = 150;
    private int MapType;
    private Paint linePaint;
    private IPoint point;
    private Rect rect;
    private String text = "";
    private Paint textPaint;
    private int viewHeight;
    private int lineWidth = 50;
    /**
     * Display density rounded to a whole number by getDp1; it scales the tick length.
     */
    private float dp1 = 0.0f;
    private final int[] level = {10000000, 5000000, 2000000, 1000000, 500000, 200000, 100000, 50000, 30000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25, 10, 5};

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MapScaleView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.rect = new Rect(0, 0, 0, 10);
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(Color.WHITE);
        this.linePaint.setStrokeWidth(4.0f);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(40.0f);
        this.dp1 = getDp1(context);
        this.point = new IPoint();
    }

    /**
     * Clears the paints, bounds, label and point; afterwards onDraw draws nothing because text is
     * null.
     */
    public void destroy() {
        this.linePaint = null;
        this.textPaint = null;
        this.rect = null;
        this.text = null;
        this.point = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.text != null && !this.text.equals("")) {
            if (this.lineWidth != 0) {
                // Refreshes rect with the current label's bounds, which the next onMeasure also
                // reads.
                this.textPaint.getTextBounds(this.text, 0, this.text.length(), this.rect);
                // With viewHeight 50 and a label 30px tall, the text baseline is at 25.
                int textY = (this.viewHeight - this.rect.height()) + 5;
                // The night map draws white and any other type draws black.
                if (this.MapType == AMap.MAP_TYPE_NIGHT) {
                    this.textPaint.setColor(Color.WHITE);
                    this.linePaint.setColor(Color.WHITE);
                } else {
                    this.textPaint.setColor(Color.BLACK);
                    this.linePaint.setColor(Color.BLACK);
                }
                // Integer division centres the label over the bar: a 200px bar and an 80px label
                // start the text at x = 60.
                canvas.drawText(this.text, (this.lineWidth - this.rect.width()) / 2, textY, this.textPaint);
                // This works out to viewHeight itself (25 + 30 - 5 = 50 in the example above), so
                // the bar sits at the bottom edge.
                int barY = textY + (this.rect.height() - 5);
                // The left tick runs from 3 dp above the bar to 2px below it; the right tick drawn
                // after the line matches it.
                canvas.drawLine(1.0f, barY - this.dp1 * 3.0f, 1.0f, barY + 2.0f, this.linePaint);
                canvas.drawLine(1.0f, barY - 1, this.lineWidth, barY - 1, this.linePaint);
                canvas.drawLine(this.lineWidth, barY - this.dp1 * 3.0f, this.lineWidth, barY + 2.0f, this.linePaint);
            }
        }
    }

    public void refreshScaleView(AMap aMap) {
        if (aMap == null) {
            return;
        }
        try {
            // Fills the reused point with the map centre; the null check below only returns if the
            // field has been cleared.
            aMap.getP20MapCenter(this.point);
            if (this.point == null) {
                return;
            }
            double scalePerPixel = aMap.getScalePerPixel();
            this.MapType = aMap.getMapType();
            this.lineWidth = 200;
            // Label shows the distance covered by the 200px scale bar
            this.text = formatDistance(scalePerPixel * 200.0d);
            requestLayout();
            invalidate();
        } catch (Throwable th) {
            // Any failure from the map calls is printed and the previous label, width and colours
            // stay as they were.
            th.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        // Unless the mode is EXACTLY, the width fits the bar or the label, whichever is wider, plus
        // 2px for the stroke drawn at x = 1.
        if (mode == View.MeasureSpec.EXACTLY) {
            widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        } else {
            widthSize = Math.max(this.lineWidth, this.rect.width()) + 2;
            if (mode == View.MeasureSpec.AT_MOST) {
                widthSize = Math.min(widthSize, size);
            }
        }
        int heightSize = getHeightSize(heightMeasureSpec);
        this.viewHeight = heightSize;
        setMeasuredDimension(widthSize, heightSize);
    }

    private int getHeightSize(int heightMeasureSpec) {
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (mode == View.MeasureSpec.UNSPECIFIED) {
            // The height is the label height, a 5px gap, a tick of 3 dp and 2px below it.
            return Math.max((int) (this.rect.height() + 5.0f + this.dp1 * 3.0f + 2.0f), View.MeasureSpec.getSize(heightMeasureSpec));
        } else if (mode == View.MeasureSpec.EXACTLY) {
            return View.MeasureSpec.getSize(heightMeasureSpec);
        } else {
            if (mode != View.MeasureSpec.AT_MOST) {
                return 0;
            }
            // Under AT_MOST the computed height is returned without being capped at the spec size.
            return (int) (this.rect.height() + 5.0f + this.dp1 * 3.0f + 2.0f);
        }
    }

    /**
     * Takes a distance in metres: below 1000 it is truncated, so 999.7 gives "999m"; otherwise it
     * is shown in kilometres with two decimals, so 1234 gives "1.23km".
     */
    public static String formatDistance(double d) {
        if (d < 1000.0d) {
            return ((int) d) + "m";
        }
        return new DecimalFormat("0.00km").format(d / 1000.0d);
    }

    public static int getDp1(Context context) {
        // Adding 0.5 before the int cast rounds to nearest: density 2.75 gives 3 and 1.5 gives 2.
        return (int) (context.getResources().getDisplayMetrics().density + 0.5d);
    }
}
