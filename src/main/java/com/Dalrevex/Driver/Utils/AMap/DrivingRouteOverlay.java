/*
 * Draws one AMap driving route: markers for the start, the end and optional via points, plus
 * polylines built from the path's steps. stepSegments turns the steps into connected point lists.
 * addToMap draws these either as one merged line or as one line per step, and zoomToSpan reuses
 * them to fit the camera. Everything added is kept in markers and lines, so removeFromMap can take
 * back exactly what was drawn.
 */
package com.Dalrevex.Driver.Utils.AMap;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：起点、终点、途经点标记和沿路线各段的折线。
 * addToMap 画上，removeFromMap 全部撤下，zoomToSpan 把镜头移到起终点和路线的范围。
 */
public class DrivingRouteOverlay {
    // 路线默认颜色
    private static final int ROUTE_COLOR = 0xFF3A7BF0;
    // 彩色路线按段轮换的颜色：绿、黄、红、蓝
    private static final int[] STEP_COLORS = {0xFF2DB36A, 0xFFF2B01E, 0xFFE0473C, 0xFF3A7BF0};
    // zoomToSpan 时四周留出的像素
    private static final int SPAN_PADDING = 100;

    private final AMap aMap;
    private final DrivePath drivePath;
    private final LatLng startPoint;
    private final LatLng endPoint;
    /**
     * Converted once in the constructor; a null list leaves it empty.
     */
    private final List<LatLng> throughPoints = new ArrayList<>();
    private float routeWidth = 18f;
    private boolean nodeIconVisible = true;
    private boolean isColorfulline = false;
    /**
     * Handles of what addToMap put on the map; calling addToMap again without removeFromMap adds a
     * second set.
     */
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> lines = new ArrayList<>();

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPointList) {
        this.aMap = aMap;
        this.drivePath = path;
        // A null start or end stays null, which skips its marker and its joining points in
        // stepSegments.
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
        if (throughPointList != null) {
            for (LatLonPoint point : throughPointList) {
                throughPoints.add(toLatLng(point));
            }
        }
    }

    public void setRouteWidth(float width) {
        this.routeWidth = width;
    }

    // 是否显示途经点标记
    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    // true 时每段路线用各自的颜色
    public void setIsColorfulline(boolean colorful) {
        this.isColorfulline = colorful;
    }

    public void addToMap() {
        if (startPoint != null) {
            markers.add(aMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
        }
        if (endPoint != null) {
            markers.add(aMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
        }
        if (nodeIconVisible) {
            for (LatLng point : throughPoints) {
                markers.add(aMap.addMarker(new MarkerOptions().position(point).title("途经点")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
            }
        }
        List<List<LatLng>> segments = stepSegments();
        if (isColorfulline) {
            for (int i = 0; i < segments.size(); i++) {
                // Colors rotate by segment index: segment 0 is green, 3 is blue and 4 is green
                // again.
                addLine(segments.get(i), STEP_COLORS[i % STEP_COLORS.length]);
            }
        } else {
            List<LatLng> all = new ArrayList<>();
            for (List<LatLng> segment : segments) {
                for (LatLng point : segment) {
                    // Each segment begins with the previous one's last point, so skipping a point
                    // equal to the one before drops the joins: [A,B] and [B,C] merge into [A,B,C].
                    if (all.isEmpty() || !all.get(all.size() - 1).equals(point)) {
                        all.add(point);
                    }
                }
            }
            addLine(all, ROUTE_COLOR);
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (Polyline line : lines) {
            line.remove();
        }
        // Both lists are cleared, so a later addToMap starts from empty.
        lines.clear();
    }

    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        int count = 0;
        if (startPoint != null) {
            builder.include(startPoint);
            count++;
        }
        if (endPoint != null) {
            builder.include(endPoint);
            count++;
        }
        for (List<LatLng> segment : stepSegments()) {
            for (LatLng point : segment) {
                builder.include(point);
                count++;
            }
        }
        // The camera moves only when at least one point was included; with no start, no end and no
        // step points, nothing happens.
        if (count > 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING));
        }
    }

    // 每段的点：从上一段的终点（第一段从起点）接到本段的点；最后一段接到终点
    private List<List<LatLng>> stepSegments() {
        List<List<LatLng>> segments = new ArrayList<>();
        // Trace: start S, steps with polylines [p1,p2] and [p3], and end E give [S,p1,p2], [p2,p3]
        // and [p3,E].
        LatLng last = startPoint;
        if (drivePath != null && drivePath.getSteps() != null) {
            for (DriveStep step : drivePath.getSteps()) {
                List<LatLng> segment = new ArrayList<>();
                if (last != null) {
                    segment.add(last);
                }
                if (step.getPolyline() != null) {
                    for (LatLonPoint point : step.getPolyline()) {
                        segment.add(toLatLng(point));
                    }
                }
                // A step without a polyline still yields the one-point segment [last] when last is
                // known. addLine draws nothing for it, but in colorful mode it still uses up a
                // color.
                if (segment.size() > 0) {
                    last = segment.get(segment.size() - 1);
                    segments.add(segment);
                }
            }
        }
        // A tail to the end point is added only when it differs from the last point, so a path
        // that already ends there gets no zero-length piece.
        if (endPoint != null && last != null && !last.equals(endPoint)) {
            List<LatLng> tail = new ArrayList<>();
            tail.add(last);
            tail.add(endPoint);
            segments.add(tail);
        }
        return segments;
    }

    private void addLine(List<LatLng> points, int color) {
        // A polyline needs at least two points; shorter lists draw nothing and add no handle.
        if (points.size() < 2) {
            return;
        }
        lines.add(aMap.addPolyline(new PolylineOptions().addAll(points).width(routeWidth).color(color)));
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }
}
