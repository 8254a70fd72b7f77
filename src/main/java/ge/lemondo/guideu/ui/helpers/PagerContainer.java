package ge.lemondo.guideu.ui.helpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame around a ViewPager that is narrower than the frame, so the neighbouring pages show at the
 * sides. Clipping is off so the pager can draw outside its own bounds, and touches on the visible
 * neighbours are passed on to the pager, which swipes or hands a tap to the page under it.
 * The ViewPager must be declared as a child in the layout.
 */
public class PagerContainer extends FrameLayout {

    private ViewPager mPager;

    private boolean mNeedsRedraw = false;

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewPager) {
                mPager = (ViewPager) child;
                break;
            }
        }
        if (mPager == null) {
            throw new IllegalStateException("PagerContainer must contain a ViewPager");
        }
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The neighbours lie outside the pager, so the frame has to redraw while the
                // pages move.
                if (mNeedsRedraw) {
                    invalidate();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
            }
        });
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    /**
     * Touches outside the pager (on a neighbour page) arrive here; they are moved into the pager's
     * coordinates and handed to it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPager == null) {
            return super.onTouchEvent(ev);
        }
        MotionEvent event = MotionEvent.obtain(ev);
        event.offsetLocation(-mPager.getLeft(), -mPager.getTop());
        boolean handled = mPager.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }
}
