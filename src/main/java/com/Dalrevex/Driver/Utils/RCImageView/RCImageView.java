package com.Dalrevex.Driver.Utils.RCImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import com.Dalrevex.Driver.R;

/**
 * 圆角图片：图片和背景都裁成圆角矩形。
 * 圆角半径取布局属性 rcRadius，默认 8dp；半径大于短边一半时即为圆形。
 */
public class RCImageView extends AppCompatImageView {

    private float radius;

    public RCImageView(Context context) {
        this(context, null);
    }

    public RCImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RCImageView, defStyleAttr, 0);
            radius = a.getDimension(R.styleable.RCImageView_rcRadius, radius);
            a.recycle();
        }
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float r = Math.min(radius, Math.min(view.getWidth(), view.getHeight()) / 2.0f);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), r);
            }
        });
        setClipToOutline(true);
    }
}
