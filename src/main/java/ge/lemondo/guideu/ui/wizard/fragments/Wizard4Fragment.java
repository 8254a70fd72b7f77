/*
 * Fourth and last wizard page. Its title and body start hidden and fade and slide in from the end
 * edge when the activity selects the page, with the same timing as the third page. Scroll offsets
 * are ignored.
 */
package ge.lemondo.guideu.ui.wizard.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.Visibility;

import ge.lemondo.guideu.R;

/**
 * android.app.Fragment subclass.
 * Use the {@link Wizard4Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Wizard4Fragment extends Fragment implements PageTransformerListener {

    public static Wizard4Fragment newInstance() {
        Wizard4Fragment fragment = new Wizard4Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Root of the inflated layout, and the scene root for the entrance transition.
     */
    View resView;
    private TextView titleView;
    private TextView contentTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        resView = inflater.inflate(R.layout.fragment_wizard_4, container, false);

        titleView = (TextView) resView.findViewById(R.id.text_audioguide);
        contentTextView = (TextView) resView.findViewById(R.id.text_content);

        // Hidden at creation so the visibility change in transformDone has something to animate.
        titleView.setVisibility(View.GONE);
        contentTextView.setVisibility(View.GONE);

        return resView;
    }

    /**
     * Empty: this page has no parallax, though the activity's transformer calls it during scrolls.
     */
    @Override
    public void transform(int pageWidth, float positionOffset) {


    }

    @Override
    public void transformDone() {
        // Slides from the end edge for 1000 ms after a 100 ms delay. The set that runs pairs it
        // with a new Fade.
        Slide slideAnimation = new Slide(Gravity.END);
        slideAnimation.setDuration(1000)
                .setStartDelay(100)
                .setInterpolator(new FastOutSlowInInterpolator());

        Fade newVisibility = new Fade();
        newVisibility.setMode(Visibility.MODE_IN);

        TransitionSet transitionSet = new TransitionSet()
                .addTransition(new Fade())
                .addTransition(slideAnimation);
        // Begun before VISIBLE is set so the transition sees the hidden starting state. Once both
        // views are visible, later selections have no change to animate.
        TransitionManager.beginDelayedTransition((ViewGroup) resView, transitionSet);

        contentTextView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
    }
}
