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
    private float dp1 = 0.0f;
    private final int[] level = {10000000, 5000000, 2000000, 1000000, 500000, 200000, 100000, 50000, 30000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25, 10, 5};

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MapScaleView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(context);
    }

    private void init(Context context) {
        this.rect = new Rect(0, 0, 0, 10);
        Paint paint = new Paint();
        this.linePaint = paint;
        paint.setAntiAlias(true);
        this.linePaint.setColor(Color.WHITE);
        this.linePaint.setStrokeWidth(4.0f);
        this.linePaint.setStyle(Paint.Style.STROKE);
        Paint paint2 = new Paint();
        this.textPaint = paint2;
        paint2.setAntiAlias(true);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(40.0f);
        this.dp1 = getDp1(context);
        this.point = new IPoint();
    }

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
        String str = this.text;
        if (str != null && !str.equals("")) {
            int i = this.lineWidth;
            if (i != 0) {
                Paint paint = this.textPaint;
                String str2 = this.text;
                paint.getTextBounds(str2, 0, str2.length(), this.rect);
                // The bar's y works out to viewHeight: (viewHeight - h + 5) + (h - 5).
                int height2 = (this.viewHeight - this.rect.height()) + 5;
                // The night map draws white and any other type draws black.
                if (this.MapType == AMap.MAP_TYPE_NIGHT) {
                    this.textPaint.setColor(Color.WHITE);
                    this.linePaint.setColor(Color.WHITE);
                } else {
                    this.textPaint.setColor(Color.BLACK);
                    this.linePaint.setColor(Color.BLACK);
                }
                canvas.drawText(this.text, (float) ((this.lineWidth - this.rect.width()) / 2), (float) height2, this.textPaint);
                float f = this.dp1;
                int height3 = height2 + (this.rect.height() - 5);
                canvas.drawLine(1.0f, ((float) height3) - (f * 3.0f), 1.0f, ((float) height3) + 2.0f, this.linePaint);
                float f2 = (float) i;
                canvas.drawLine(1.0f, (float) (height3 - 1), f2, (float) (height3 - 1), this.linePaint);
                canvas.drawLine(f2, ((float) height3) - (f * 3.0f), f2, ((float) height3) + 2.0f, this.linePaint);
            }
        }
    }

    public void refreshScaleView(AMap aMap) {
        if (aMap == null) {
            return;
        }
        try {
            aMap.getP20MapCenter(this.point);
            if (this.point == null) {
                return;
            }
            double scalePerPixel = aMap.getScalePerPixel();
            this.MapType = aMap.getMapType();
            this.lineWidth = 200;
            // Label shows the distance covered by the 200px scale bar
            this.text = formatDistance(scalePerPixel * 200.0d);
            // The measured width depends on lineWidth and the label, so a new layout is needed as
            // well as a redraw.
            requestLayout();
            invalidate();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        int i3;
        int size = View.MeasureSpec.getSize(i);
        int mode = View.MeasureSpec.getMode(i);
        // Unless the mode is EXACTLY, the width fits the bar or the label, whichever is wider, plus
        // 2px for the stroke drawn at x = 1.
        if (mode == View.MeasureSpec.EXACTLY) {
            i3 = View.MeasureSpec.getSize(i);
        } else {
            // rect holds the bounds of the label from the last draw, so the first measure uses the
            // initial 0 by 10 rect.
            i3 = Math.max(this.lineWidth, this.rect.width()) + 2;
            if (mode == View.MeasureSpec.AT_MOST) {
                i3 = Math.min(i3, size);
            }
        }
        int heightSize = getHeightSize(i2);
        this.viewHeight = heightSize;
        setMeasuredDimension(i3, heightSize);
    }

    private int getHeightSize(int i) {
        int mode = View.MeasureSpec.getMode(i);
        if (mode == View.MeasureSpec.UNSPECIFIED) {
            // The height is the label height, a 5px gap, a tick of 3 dp and 2px below it.
            return Math.max((int) (((float) 0) + ((float) this.rect.height()) + 5.0f + (this.dp1 * 3.0f) + 2.0f), View.MeasureSpec.getSize(i));
        } else if (mode == View.MeasureSpec.EXACTLY) {
            return View.MeasureSpec.getSize(i);
        } else {
            if (mode != View.MeasureSpec.AT_MOST) {
                return 0;
            }
            return (int) (((float) 0) + ((float) this.rect.height()) + 5.0f + (this.dp1 * 3.0f) + 2.0f);
        }
    }

    public static String formatDistance(double d) {
        // Meters are truncated, so 999.9 shows "999m"; 2500 shows "2.50km".
        if (d < 1000.0d) {
            return ((int) d) + "m";
        }
        return new DecimalFormat("0.00km").format(d / 1000.0d);
    }

    public static int getDp1(Context context) {
        // Density is rounded to the nearest whole pixel, so 2.75 gives 3.
        return (int) ((1.0d * ((double) context.getResources().getDisplayMetrics().density)) + 0.5d);
    }
}
