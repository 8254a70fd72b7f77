package ge.lemondo.guideu.ui.helpers.Loader;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the animated loading drawables. A subclass draws one frame with the shared paint in
 * draw(Canvas, Paint) and builds its animators in onCreateAnimators(); the animators' update
 * listeners (registered with addUpdateListener) change its state and call postInvalidate().
 * start() and stop() run and end all animators.
 */
public abstract class Indicator extends Drawable implements Animatable {

    private final Paint mPaint = new Paint();

    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> mUpdateListeners = new HashMap<>();

    private ArrayList<ValueAnimator> mAnimators;

    private int mColor = Color.WHITE;

    private int mAlpha = 255;

    public Indicator() {
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    /**
     * Draws one frame inside the bounds (0, 0, getWidth(), getHeight()).
     */
    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    public void setColor(int color) {
        mColor = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.setColor(mColor);
        mPaint.setAlpha(Color.alpha(mColor) * mAlpha / 255);
        int count = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        draw(canvas, mPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (mAnimators == null) {
            mAnimators = onCreateAnimators();
        }
        if (mAnimators == null || isStarted()) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            ValueAnimator.AnimatorUpdateListener updateListener = mUpdateListeners.get(animator);
            if (updateListener != null) {
                // Removed first so that a restart does not register it twice.
                animator.removeUpdateListener(updateListener);
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (mAnimators == null) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            if (animator.isStarted()) {
                animator.removeAllUpdateListeners();
                animator.end();
            }
        }
    }

    @Override
    public boolean isRunning() {
        if (mAnimators == null) {
            return false;
        }
        for (ValueAnimator animator : mAnimators) {
            if (animator.isRunning()) {
                return true;
            }
        }
        return false;
    }

    private boolean isStarted() {
        for (ValueAnimator animator : mAnimators) {
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the listener that start() attaches to this animator.
     */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
        mUpdateListeners.put(animator, updateListener);
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    /**
     * Asks the view showing this drawable to draw it again.
     */
    public void postInvalidate() {
        invalidateSelf();
    }
}
