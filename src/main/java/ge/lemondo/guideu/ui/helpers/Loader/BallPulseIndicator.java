/*
 * Draws three circles side by side and pulses their size, so they read as a loading indicator.
 * Each circle has its own endlessly repeating animator, started with a staggered delay. The
 * animators' update listeners write the current value into scaleFloats and ask for a redraw, and
 * draw reads those values when it scales each circle.
 */
package ge.lemondo.guideu.ui.helpers.Loader;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BallPulseIndicator extends Indicator {

    /**
     * Each circle starts at half size until its animator delivers its first value.
     */
    public final static float SCALE=0.5f;
    Context mContext;

    //scale x ,y
    private float[] scaleFloats=new float[]{SCALE,SCALE,SCALE};

    public BallPulseIndicator(Context context) {
        mContext= context;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing=4;
        // The two gaps are taken off the shorter side and the rest is split into three diameters;
        // a 100 by 60 view gives (60 - 8) / 6, about 8.67.
        float radius = (Math.min(getWidth(),getHeight()) - circleSpacing*2) / 6;
        // Starts one diameter plus one gap left of center, so the middle circle lands in the
        // center; with width 100 and radius 8.67 the circles sit at x = 28.67, 50 and 71.33.
        float x = getWidth() / 2 - (radius*2+circleSpacing);
        float y= getHeight()/2;
        for(int i = 0;i<3;i++){
            // Saving and restoring around each circle keeps one circle's translate and scale from
            // adding onto the next.
            canvas.save();
            float translateX = x+radius*2*i+circleSpacing*i;
            canvas.translate(translateX,y);
            canvas.scale(scaleFloats[i],scaleFloats[i]);
            canvas.drawCircle(0,0,radius,paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        int[] delays = new int[]{120, 240, 360};
        for(int i=0;i<3;i++){
            final int index  = i;

            // Each cycle shrinks a circle from full size to 30% and back over 750 ms; the
            // 120/240/360 ms delays make the pulse travel left to right.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The index is captured as a final copy, so each listener updates only its own
                    // circle.
                    scaleFloats[index]= (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);

        }
        return animators;
    }
}
