// Stand-in for the AMap SDK (map model): a point marker on the map. It keeps its state;
// remove() takes it off the map it was added to; a set animation moves it on the main looper.
package com.amap.api.maps.model;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;

import java.util.List;

public final class Marker {
    private static final long FRAME_MS = 16;

    private final List<Marker> layer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LatLng position;
    private BitmapDescriptor icon;
    private Object object;
    private boolean draggable;
    private float rotateAngle;
    private float anchorU;
    private float anchorV;
    private float zIndex;
    private Animation animation;
    private Runnable animationStep;

    // Made by AMap.addMarker; layer is the map's marker list that remove() takes it out of.
    public Marker(MarkerOptions options, List<Marker> layer) {
        this.layer = layer;
        this.position = options.position;
        this.icon = options.icon;
        this.draggable = options.draggable;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    // Runs the set animation: a TranslateAnimation moves the marker in a straight line from where
    // it is to the animation's target over its duration.
    public boolean startAnimation() {
        if (!(animation instanceof TranslateAnimation) || position == null) {
            return false;
        }
        cancelAnimation();
        final LatLng from = position;
        final LatLng to = ((TranslateAnimation) animation).getTarget();
        final long duration = Math.max(0, animation.getDuration());
        final long start = SystemClock.uptimeMillis();
        animationStep = new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                if (elapsed >= duration) {
                    position = to;
                    animationStep = null;
                    return;
                }
                double f = (double) elapsed / duration;
                position = new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                        from.longitude + (to.longitude - from.longitude) * f);
                handler.postDelayed(this, FRAME_MS);
            }
        };
        handler.post(animationStep);
        return true;
    }

    private void cancelAnimation() {
        if (animationStep != null) {
            handler.removeCallbacks(animationStep);
            animationStep = null;
        }
    }

    public void remove() {
        cancelAnimation();
        layer.remove(this);
    }
}
