// Stand-in for the AMap SDK (map utilities): moves a marker along a list of points, at an even
// speed over the total duration, in steps on the main looper; stopMove() stops it where it is.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MovingPointOverlay {
    private static final long FRAME_MS = 16;

    private final Marker marker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LatLng> points = new ArrayList<>();
    private long totalDurationMs = 10000;
    private Runnable step;

    public MovingPointOverlay(AMap map, Marker marker) {
        this.marker = marker;
    }

    // The path to follow; the marker is put on its first point.
    public void setPoints(List<LatLng> points) {
        stopMove();
        this.points.clear();
        this.points.addAll(points);
        marker.setPosition(this.points.get(0));
    }

    // The time the whole path takes, in seconds.
    public void setTotalDuration(int seconds) {
        totalDurationMs = seconds * 1000L;
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    /**
     * Only the marker's position changes here; the real overlay also turns the marker toward its
     * direction of travel, which this stub never does.
     */
    public void startSmoothMove() {
        stopMove();
        if (points.size() < 2) {
            return;
        }
        final List<LatLng> path = new ArrayList<>(points);
        final double[] cumulative = new double[path.size()];
        for (int i = 1; i < path.size(); i++) {
            cumulative[i] = cumulative[i - 1] + AMapUtils.calculateLineDistance(path.get(i - 1), path.get(i));
        }
        final double total = cumulative[cumulative.length - 1];
        final long start = SystemClock.uptimeMillis();
        step = new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                if (elapsed >= totalDurationMs || total <= 0) {
                    marker.setPosition(path.get(path.size() - 1));
                    step = null;
                    return;
                }
                double travelled = total * elapsed / totalDurationMs;
                int i = 1;
                while (i < path.size() - 1 && cumulative[i] < travelled) {
                    i++;
                }
                double segment = cumulative[i] - cumulative[i - 1];
                double f = segment <= 0 ? 1 : (travelled - cumulative[i - 1]) / segment;
                LatLng a = path.get(i - 1);
                LatLng b = path.get(i);
                marker.setPosition(new LatLng(a.latitude + (b.latitude - a.latitude) * f,
                        a.longitude + (b.longitude - a.longitude) * f));
                handler.postDelayed(this, FRAME_MS);
            }
        };
        handler.post(step);
    }

    public void stopMove() {
        if (step != null) {
            handler.removeCallbacks(step);
            step = null;
        }
    }
}
