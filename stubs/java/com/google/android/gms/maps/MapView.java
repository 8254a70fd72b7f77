// Stand-in for Google Maps' MapView (com.google.android.gms.maps): a View that, once onCreate has run,
// hands its stand-in GoogleMap to each getMapAsync callback on the main thread, draws that map, and turns
// a drag into a camera move (when scroll gestures are on) and a tap into the map's click handling.
// The host forwards the lifecycle calls as with the real view.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final String STATE_KEY = "com.google.android.gms.maps.MapView.camera";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;
    private boolean created;
    private boolean destroyed;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setClickable(true);
    }

    /** Makes the map (restoring the camera a saved state holds) and delivers any waiting callbacks. */
    public void onCreate(Bundle savedInstanceState) {
        if (created) {
            return;
        }
        created = true;
        destroyed = false;
        map = new GoogleMap(getContext(), this);
        if (savedInstanceState != null) {
            double[] c = savedInstanceState.getDoubleArray(STATE_KEY);
            if (c != null && c.length == 3) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(c[0], c[1]), (float) c[2]));
            }
        }
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        invalidate();
    }

    /** Must be called on the main thread. The callback runs later, on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null");
        }
        if (created) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && map != null) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    public void onStart() {
        invalidate();
    }

    public void onResume() {
        invalidate();
    }

    /** Nothing runs in the background here (no tile loading, no location layer updates) to pause. */
    public void onPause() {
    }

    /** As onPause: nothing to stop. */
    public void onStop() {
    }

    /** Callbacks not yet delivered are dropped; the map is released. */
    public void onDestroy() {
        destroyed = true;
        created = false;
        waiting.clear();
        map = null;
    }

    /** The stand-in keeps no tiles or caches of its own, so there is nothing to release. */
    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            CameraPosition c = map.getCameraPosition();
            outState.putDoubleArray(STATE_KEY, new double[]{c.target.latitude, c.target.longitude, c.zoom});
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map != null) {
            map.render(canvas, getWidth(), getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = map.getUiSettings().isScrollGesturesEnabled();
                    if (dragging && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    map.scrollBy(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.dragEnded();
                } else if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                    map.handleTap(event.getX(), event.getY());
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.dragEnded();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
