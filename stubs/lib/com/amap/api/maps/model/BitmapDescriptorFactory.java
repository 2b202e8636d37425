// Stand-in for the AMap SDK (map model): makes marker icons from a resource, a view or a hue.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_AZURE = 210.0f;

    // Set by MapView and MapsInitializer, so that resource ids can be decoded.
    private static Context appContext;

    private BitmapDescriptorFactory() {
    }

    public static void setContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        Bitmap bitmap = null;
        if (appContext != null) {
            bitmap = BitmapFactory.decodeResource(appContext.getResources(), resourceId);
        }
        return new BitmapDescriptor(bitmap, resourceId);
    }

    public static BitmapDescriptor fromView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap, 0);
    }

    // A plain pin: a filled circle in the given hue (0-360) with a white rim.
    public static BitmapDescriptor defaultMarker(float hue) {
        // The real SDK's default marker is its own pin image tinted to the hue; this stub draws a
        // 48-pixel circle instead.
        int size = 48;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.HSVToColor(new float[]{((hue % 360f) + 360f) % 360f, 1f, 0.85f}));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 4f, paint);
        return new BitmapDescriptor(bitmap, 0);
    }
}
