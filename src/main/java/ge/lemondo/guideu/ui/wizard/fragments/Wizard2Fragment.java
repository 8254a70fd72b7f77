/*
 * Second wizard page: a phone layout holding ten icons, plus a title and body that start hidden.
 * When the activity selects the page, transformDone makes the texts visible inside a delayed
 * transition, so they fade and slide in from the end edge. When that transition ends, a second
 * delayed transition on the phone layout drops each icon's centring rule and places it by its view
 * tag, moving it along an arc. The title and body also follow the pager's scroll with parallax. A
 * local broadcast receiver, live from attach to detach, reloads their text after a language
 * change.
 */
package ge.lemondo.guideu.ui.wizard.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transitionseverywhere.ArcMotion;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.ui.helpers.UIUtils;

/**
 * android.app.Fragment subclass.
 * Use the {@link Wizard2Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Wizard2Fragment extends Fragment implements PageTransformerListener {

    /**
     * Root of the inflated layout, and the scene root for the text transition.
     */
    View resView;
    ImageView sleepImageView, shopImageView, designersImageView, transportImageView, infoImageView,
            mobileImageView, foodImageView, bulbImageView, audioImageView, cardImageView;

    TextView titleTextView, contentTextView;

    /**
     * Holds the icons; the arc transition is limited to this container.
     */
    RelativeLayout phoneLayout;

    public static Wizard2Fragment newInstance() {
        Wizard2Fragment fragment = new Wizard2Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered in onAttach rather than onStart, so the page receives the broadcast for as
        // long as it is attached, including while it sits offscreen in the pager.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(languageBroadcastReceiver, new IntentFilter("LANGUAGE_CHANGED_ACTION"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(languageBroadcastReceiver);
    }

    //  listen for "language changed" action
    BroadcastReceiver languageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // update title and content
            titleTextView.setText(R.string.text_all_you_need);
            contentTextView.setText(R.string.text_get_information_about);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resView = inflater.inflate(R.layout.fragment_wizard_2, container, false);

        phoneLayout = (RelativeLayout) resView.findViewById(R.id.layout_phone);


        sleepImageView = (ImageView) resView.findViewById(R.id.iv_sleep);
        shopImageView = (ImageView) resView.findViewById(R.id.iv_shop);
        designersImageView = (ImageView) resView.findViewById(R.id.iv_designers);
        transportImageView = (ImageView) resView.findViewById(R.id.iv_transport);
        infoImageView = (ImageView) resView.findViewById(R.id.iv_info);
        mobileImageView = (ImageView) resView.findViewById(R.id.iv_mobile);
        foodImageView = (ImageView) resView.findViewById(R.id.iv_food);
        bulbImageView = (ImageView) resView.findViewById(R.id.iv_bulb);
        audioImageView = (ImageView) resView.findViewById(R.id.iv_audioguide);
        cardImageView = (ImageView) resView.findViewById(R.id.iv_card);


        titleTextView = (TextView) resView.findViewById(R.id.text_all_you_need_label);
        contentTextView = (TextView) resView.findViewById(R.id.text_get_information_aboout);

        // Hidden here so transformDone has a GONE-to-VISIBLE change to animate; if they started
        // visible, nothing would animate in.
        contentTextView.setVisibility(View.GONE);
        titleTextView.setVisibility(View.GONE);

        return resView;
    }

    @Override
    public void transform(int pageWidth, float positionOffset) {
        // Same parallax as the first page: the title moves by pageWidth/1.5 and the content by
        // pageWidth/0.85 per unit of offset.
        if (positionOffset <= 1 && positionOffset >= -1) {
            // move title slower than content

            titleTextView.setTranslationX((pageWidth / 1.5F) * positionOffset);
            contentTextView.setTranslationX((pageWidth / 0.85F) * positionOffset);
        }
    }

    /**
     * Reads the icon's placement from its String view tag, so every icon passed in must carry one;
     * switching on a null tag throws NullPointerException. "right" aligns the icon to the parent's
     * right edge, and on API 17 and later to its end edge too. "bottom" and "bottom_right" place
     * it below the phone image. Any other tag only drops the centring rule.
     */
    private void removeLayoutParams(View view) {
        String newPos = (String) view.getTag();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // stop centering the view in its parent
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);

        switch (newPos) {
            case "right": {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            }
            case "bottom_right": {
                    /* set margin from left */
                params.addRule(RelativeLayout.BELOW, R.id.iv_phone);
                if (view.getId() == R.id.iv_card) {
                    // Left margin is a fraction of display width. On a 1000-pixel display the card
                    // icon gets 600 and the bulb 800; under "bottom", the audio guide icon gets
                    // 400 and transport 200. Other icons with these tags get no margin set here.
                    params.leftMargin = (int) (((float) UIUtils.getDisplayWidth(getActivity())) * 3f / 5f);
                }
                if(view.getId() == R.id.iv_bulb){
                    params.leftMargin = (int) (((float) UIUtils.getDisplayWidth(getActivity())) * 4f / 5f);
                }
                break;
            }
            case "bottom": {
                    /* set margin from left */
                params.addRule(RelativeLayout.BELOW, R.id.iv_phone);
                if (view.getId() == R.id.iv_audioguide) {
                    params.leftMargin = (int) (((float) UIUtils.getDisplayWidth(getActivity())) * 2f / 5f);
                }
                if (view.getId() == transportImageView.getId()) {
                    params.leftMargin = (int) ((((float) UIUtils.getDisplayWidth(getActivity())) / (5f)));
                }
                break;
            }

        }

        // Setting the params again triggers a new layout. Inside the delayed transition, that
        // bounds change is what ChangeBounds animates.
        view.setLayoutParams(params);
    }


    /**
     * Runs on every selection of this page. Once the texts are visible and the icons placed, later
     * calls leave nothing to animate.
     */
    @Override
    public void transformDone() {


        // Slides from the end edge for 1000 ms after a 50 ms delay, run together with a Fade on
        // the visibility change below.
        Slide slideAnimation = new Slide(Gravity.END);
        slideAnimation.setDuration(1000)
                .setStartDelay(50)
                .setInterpolator(new FastOutSlowInInterpolator());
        TransitionSet transitionSet = new TransitionSet()
                .addTransition(new Fade())
                .addTransition(slideAnimation);

        // The icon move is chained in onTransitionEnd, so it starts only after the texts have
        // finished appearing.
        transitionSet.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                TransitionSet transitionSet = new TransitionSet();
                transitionSet.addTransition(new ChangeBounds().setPathMotion(new ArcMotion())
                        .setDuration(500));
                // Starts capturing the icons' bounds before any params change. The layout changes
                // below are then animated along arcs over 500 ms.
                TransitionManager.beginDelayedTransition(phoneLayout, transitionSet);

                // animate all views
                removeLayoutParams(sleepImageView);
                removeLayoutParams(shopImageView);
                removeLayoutParams(designersImageView);
                removeLayoutParams(transportImageView);
                removeLayoutParams(infoImageView);
                removeLayoutParams(mobileImageView);
                removeLayoutParams(foodImageView);
                removeLayoutParams(bulbImageView);
                removeLayoutParams(audioImageView);
                removeLayoutParams(cardImageView);


            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        // Must run before the visibility changes so the transition records the hidden state first.
        // Setting VISIBLE earlier would show the texts with no animation.
        TransitionManager.beginDelayedTransition((ViewGroup) resView, transitionSet);

        contentTextView.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);

    }
}
