/*
 * Clips the image view and its background to a rounded rectangle through the view outline. The
 * radius is 8 dp, capped at half of the shorter side.
 */
package com.Dalrevex.Driver.Utils.RCImageView;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角图片：图片和背景都裁成圆角矩形，圆角半径 8dp；半径大于短边一半时即为圆形。
 */
public class RCImageView extends AppCompatImageView {

    public RCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // For a 12 dp × 12 dp view, half the short side is 6 dp < 8 dp, so r is 6 dp and
                // the outline becomes a circle.
                float r = Math.min(radius, Math.min(view.getWidth(), view.getHeight()) / 2.0f);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), r);
            }
        });
        // Without clipToOutline the outline would only shape shadows and would not clip the
        // drawing.
        setClipToOutline(true);
    }
}
