// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps). The Play services map renderer is
// not available here, so this map keeps the markers, polylines and camera it is given and draws them
// itself (Web Mercator, 256 dp tiles) on a plain background with a degree grid: into its MapView and into
// the bitmap snapshot() hands on. Taps on a MapView reach the marker, info-window and map click listeners.
// getMarkers() and getPolylines() are stand-in-only accessors for tests.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.ShapeOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class GoogleMap {

    static final int TILE_SIZE = 256;
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final int SNAPSHOT_FALLBACK_DP = 256;

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnMarkerClickListener {
        /** True when the click was consumed; false lets the map show the info window and centre on it. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Context context;
    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private int nextId;
    private boolean idlePending;

    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;

    private final ShapeOwner owner = new ShapeOwner() {
        @Override
        public void removeShape(Object shape) {
            markers.remove(shape);
            polylines.remove(shape);
            redraw();
        }

        @Override
        public void shapeChanged(Object shape) {
            redraw();
        }
    };

    /** Made by MapView; view may be null for a map drawn only into snapshots. */
    GoogleMap(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    // ---- shapes ----

    public Marker addMarker(MarkerOptions options) {
        // The Maps SDK throws IllegalStateException when it is called off the main thread, but no
        // method of this stub checks which thread it runs on.
        Marker marker = new Marker("m" + (nextId++), options, owner);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + (nextId++), options, owner);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
        redraw();
    }

    /** Stand-in only: the markers now on the map, in the order added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** Stand-in only: the polylines now on the map, in the order added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        // Before layout, viewWidth and viewHeight fall back to a 256 dp square, so a
        // newLatLngBounds update is fitted to that square and does not throw; the Maps SDK throws
        // IllegalStateException for that update while the map still has no size.
        camera = update.apply(camera, viewWidth(), viewHeight(), density());
        redraw();
        cameraMoved();
    }

    /** No animation here: the camera jumps to the end position. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public float getMaxZoomLevel() {
        // This stub always returns 21, whereas the Maps SDK's maximum zoom varies with the map
        // type and where the camera is.
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    // ---- settings ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION to turn on, else SecurityException. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasLocationPermission()) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        redraw();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    // ---- listeners ----

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    // ---- snapshot ----

    /** Draws the map as it is now into a bitmap of the view's size and hands it on, on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int w = viewWidth();
                int h = viewHeight();
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                render(new Canvas(bitmap), w, h);
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    // ---- used by MapView ----

    /** A tap at view pixel (x, y): info window, then marker, then the map itself. */
    void handleTap(float x, float y) {
        int w = viewWidth();
        int h = viewHeight();
        List<Marker> ordered = drawOrder();
        for (int i = ordered.size() - 1; i >= 0; i--) {
            Marker m = ordered.get(i);
            if (m.isVisible() && m.isInfoWindowShown() && infoWindowRect(m, w, h).contains(x, y)) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(m);
                }
                return;
            }
        }
        for (int i = ordered.size() - 1; i >= 0; i--) {
            Marker m = ordered.get(i);
            if (m.isVisible() && markerRect(m, w, h).contains(x, y)) {
                boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(m);
                if (!consumed) {
                    for (Marker other : markers) {
                        if (other != m && other.isInfoWindowShown()) {
                            other.hideInfoWindow();
                        }
                    }
                    if (m.getTitle() != null) {
                        m.showInfoWindow();
                    }
                    moveCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
                }
                return;
            }
        }
        for (Marker m : markers) {
            if (m.isInfoWindowShown()) {
                m.hideInfoWindow();
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y, w, h));
        }
    }

    /** Moves the camera so the content follows a drag of (dx, dy) pixels. */
    void scrollBy(float dx, float dy) {
        double scale = scale(camera.zoom);
        double cx = worldX(camera.target.longitude) * scale - dx;
        double cy = worldY(camera.target.latitude) * scale - dy;
        cy = Math.max(0, Math.min(scale, cy));
        double lng = longitudeOf(cx / scale);
        lng = ((lng + 540) % 360) - 180;
        camera = new CameraPosition(new LatLng(latitudeOf(cy / scale), lng), camera.zoom, camera.tilt, camera.bearing);
        redraw();
    }

    void dragEnded() {
        cameraMoved();
    }

    /** Draws the map into a canvas of w x h pixels. */
    void render(Canvas canvas, int w, int h) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        drawGrid(canvas, w, h);

        List<Polyline> lines = new ArrayList<Polyline>(polylines);
        Collections.sort(lines, new Comparator<Polyline>() {
            @Override
            public int compare(Polyline a, Polyline b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : lines) {
            List<LatLng> points = line.getPoints();
            if (!line.isVisible() || points.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float[] p = toScreen(points.get(i), w, h);
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, linePaint);
        }

        if (myLocationEnabled) {
            // This stub reads only the newest last-known LocationManager fix at each draw and
            // never requests updates, whereas the Maps SDK's my-location layer follows a live
            // location source, which by default is the fused location provider.
            Location me = lastKnownLocation();
            if (me != null) {
                float[] p = toScreen(new LatLng(me.getLatitude(), me.getLongitude()), w, h);
                Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
                dot.setColor(Color.WHITE);
                canvas.drawCircle(p[0], p[1], 9 * density(), dot);
                dot.setColor(Color.rgb(0x42, 0x85, 0xF4));
                canvas.drawCircle(p[0], p[1], 6 * density(), dot);
            }
        }

        Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        List<Marker> ordered = drawOrder();
        for (Marker m : ordered) {
            if (!m.isVisible()) {
                continue;
            }
            Bitmap icon = iconOf(m);
            if (icon != null) {
                RectF r = markerRect(m, w, h);
                canvas.drawBitmap(icon, null, r, iconPaint);
            }
        }
        for (Marker m : ordered) {
            if (m.isVisible() && m.isInfoWindowShown()) {
                drawInfoWindow(canvas, m, w, h);
            }
        }
    }

    // ---- projection ----

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Longitude to the world x in [0, 1]. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to the Mercator world y in [0, 1], 0 at the north edge. */
    static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        s = Math.max(-0.9999, Math.min(0.9999, s));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double longitudeOf(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    private double scale(float zoom) {
        return TILE_SIZE * density() * Math.pow(2, zoom);
    }

    private float[] toScreen(LatLng point, int w, int h) {
        double scale = scale(camera.zoom);
        double dx = (worldX(point.longitude) - worldX(camera.target.longitude)) * scale;
        double dy = (worldY(point.latitude) - worldY(camera.target.latitude)) * scale;
        return new float[]{(float) (w / 2.0 + dx), (float) (h / 2.0 + dy)};
    }

    private LatLng fromScreen(float x, float y, int w, int h) {
        double scale = scale(camera.zoom);
        double wx = worldX(camera.target.longitude) + (x - w / 2.0) / scale;
        double wy = worldY(camera.target.latitude) + (y - h / 2.0) / scale;
        return new LatLng(latitudeOf(wy), longitudeOf(wx));
    }

    // ---- drawing helpers ----

    private void drawGrid(Canvas canvas, int w, int h) {
        Paint grid = new Paint();
        grid.setColor(Color.rgb(0xDD, 0xD9, 0xD0));
        grid.setStrokeWidth(1);
        double step = 360.0 / Math.pow(2, Math.round(camera.zoom));
        LatLng topLeft = fromScreen(0, 0, w, h);
        LatLng bottomRight = fromScreen(w, h, w, h);
        for (double lng = Math.floor(topLeft.longitude / step) * step; lng <= bottomRight.longitude; lng += step) {
            float x = toScreen(new LatLng(camera.target.latitude, lng), w, h)[0];
            canvas.drawLine(x, 0, x, h, grid);
        }
        for (double lat = Math.floor(bottomRight.latitude / step) * step; lat <= topLeft.latitude; lat += step) {
            float y = toScreen(new LatLng(lat, camera.target.longitude), w, h)[1];
            canvas.drawLine(0, y, w, y, grid);
        }
    }

    private List<Marker> drawOrder() {
        List<Marker> ordered = new ArrayList<Marker>(markers);
        Collections.sort(ordered, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return ordered;
    }

    private Bitmap iconOf(Marker m) {
        BitmapDescriptor icon = m.getIcon();
        if (icon == null) {
            icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker();
        }
        return icon.getBitmap(context);
    }

    private RectF markerRect(Marker m, int w, int h) {
        Bitmap icon = iconOf(m);
        float iw = icon != null ? icon.getWidth() : 0;
        float ih = icon != null ? icon.getHeight() : 0;
        float[] p = toScreen(m.getPosition(), w, h);
        float left = p[0] - m.getAnchorU() * iw;
        float top = p[1] - m.getAnchorV() * ih;
        return new RectF(left, top, left + iw, top + ih);
    }

    private Paint textPaint() {
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.rgb(0x33, 0x33, 0x33));
        text.setTextSize(14 * density());
        return text;
    }

    private RectF infoWindowRect(Marker m, int w, int h) {
        Paint text = textPaint();
        float pad = 8 * density();
        float line = text.getFontSpacing();
        String title = m.getTitle() != null ? m.getTitle() : "";
        float width = text.measureText(title);
        int lines = 1;
        if (m.getSnippet() != null) {
            width = Math.max(width, text.measureText(m.getSnippet()));
            lines = 2;
        }
        RectF icon = markerRect(m, w, h);
        float boxW = width + 2 * pad;
        float boxH = lines * line + 2 * pad;
        float left = icon.centerX() - boxW / 2;
        float bottom = icon.top - 4 * density();
        return new RectF(left, bottom - boxH, left + boxW, bottom);
    }

    private void drawInfoWindow(Canvas canvas, Marker m, int w, int h) {
        RectF box = infoWindowRect(m, w, h);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 4 * density(), 4 * density(), bg);
        Paint text = textPaint();
        float pad = 8 * density();
        float baseline = box.top + pad - text.ascent();
        canvas.drawText(m.getTitle() != null ? m.getTitle() : "", box.left + pad, baseline, text);
        if (m.getSnippet() != null) {
            text.setColor(Color.GRAY);
            canvas.drawText(m.getSnippet(), box.left + pad, baseline + text.getFontSpacing(), text);
        }
    }

    // ---- plumbing ----

    private boolean hasLocationPermission() {
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** The newest last-known fix of any provider, or null. */
    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    private int viewWidth() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : Math.round(SNAPSHOT_FALLBACK_DP * density());
    }

    private int viewHeight() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : Math.round(SNAPSHOT_FALLBACK_DP * density());
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /** The idle listener hears once, on the main thread, after a run of camera moves. */
    private void cameraMoved() {
        if (idlePending) {
            return;
        }
        idlePending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                idlePending = false;
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }
}
