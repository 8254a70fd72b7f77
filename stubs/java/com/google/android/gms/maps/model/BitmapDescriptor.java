// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model): a marker image made by
// BitmapDescriptorFactory. It holds either a bitmap, a drawable resource id or a default-pin hue.
// getBitmap(Context) is a stand-in-only accessor through which the stand-in map (and tests) read the image.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    private Bitmap bitmap;
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /**
     * Stand-in only: the image this descriptor stands for. A resource is decoded on first use with the
     * given context; a default pin is drawn in its hue. Null when a resource cannot be read.
     */
    public synchronized Bitmap getBitmap(Context context) {
        if (bitmap != null) {
            return bitmap;
        }
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        if (resourceId != 0) {
            if (context == null) {
                return null;
            }
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            if (bitmap == null) {
                Drawable d = context.getResources().getDrawable(resourceId, context.getTheme());
                int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : Math.round(32 * density);
                int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : Math.round(32 * density);
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, w, h);
                d.draw(new Canvas(bitmap));
            }
            return bitmap;
        }
        bitmap = drawPin(hue, density);
        return bitmap;
    }

    /** A round-headed pin whose tip is the bottom centre (the default marker anchor). */
    private static Bitmap drawPin(float hue, float density) {
        int w = Math.max(1, Math.round(22 * density));
        int h = Math.max(1, Math.round(34 * density));
        Bitmap pin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pin);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[]{hue, 0.85f, 0.9f}));
        float r = w / 2f;
        Path path = new Path();
        path.moveTo(w / 2f, h);
        path.lineTo(w * 0.1f, r * 1.3f);
        path.lineTo(w * 0.9f, r * 1.3f);
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r / 3f, paint);
        return pin;
    }
}
