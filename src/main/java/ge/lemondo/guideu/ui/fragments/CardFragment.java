/*
 * Shows the signed-in user's cards in a swipeable pager, with each card's limit, balance, amount
 * spent and expiry date, or a no-card panel with sign-in or add-card buttons. Cards come from the
 * card API, and a 401 reply leads to one token refresh and one retry. The fragment observes
 * language changes through MainActivity and connectivity broadcasts through a receiver. onAttach
 * registers both listeners and onDetach removes them. onCreateView must run initProperties before
 * any other setup, because every later method reads the views it caches. _listOfCards,
 * selectedCardPosition and isExpired are shared by the pager callback, the buttons and
 * checkCardView.
 */
package ge.lemondo.guideu.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.events.AppBarClickListener;
import ge.lemondo.guideu.core.events.DataUpdatedListener;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.activities.AddCardActivity;
import ge.lemondo.guideu.ui.activities.LoginActivity;
import ge.lemondo.guideu.ui.activities.MainActivity;
import ge.lemondo.guideu.ui.adapters.CardSliderPagerAdapter;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.enums.ObserverTypeEnum;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.PagerContainer;
import ge.lemondo.guideu.ui.helpers.UIUtils;
import ge.lemondo.guideu.ui.observer.MyFragmentObserver;

import io.swagger.client.model.CardDetailModel;
import io.swagger.client.model.CardDetailsResponse;
import io.swagger.client.model.DeleteCardResponse;
import io.swagger.client.model.LoginResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Card Fragment is main card surface fragment. Fragment UI is updated according to card existance,
 * Language, Network Status and logged in/out.
 */
public class CardFragment extends Fragment implements MyFragmentObserver {

    AppBarClickListener mCallback;
    /**
     * Expiry flag of the card on screen. It drives the colours in checkCardView and blocks
     * btnGetNew. It is only overwritten when the model's flag is non-null, so a null flag keeps
     * the previous value.
     */
    boolean isExpired = false;
    /**
     * Index of the last page reported by onPageSelected, starting at 0. The delete button uses it
     * to pick the card id.
     */
    int selectedCardPosition;
    //region properties
    private Context context;
    /**
     * Inflated layout that every findViewById goes through, including the connectivity receiver on
     * each broadcast.
     */
    private View rootView;
    private DataUpdatedListener listener;
    private ConnectivityManager cm;
    private BroadcastReceiver networkStateReceiver;
    // layouts
    private LinearLayout layoutCards;
    /**
     * Shown as a pair with layoutCards: each code path makes one VISIBLE and the other GONE.
     */
    private RelativeLayout layoutNoCards;

    // card view components
    private CustomTextView txtTotalPriceValue,
            txtTotalPrice,
            txtSpentValue,
            txtSpent,
            txtRemainingValue,
            txtRemaining,
            txtExpireValue,
            txtExpire,
            txtContactUs,
            txtDontSeeCardText,
            txtDontHaveCardText;

    private Button btnDeleteCard, btnGetNew, btnNoCardGetNew, btnNoCardWhereToGet;
    private ProgressBar remainingProgress;

    private CustomTextView
            txtNoInternetTitle,
            txtNoInternetDescription,
            txtNoInternetOr,
            txtNoInternetSeeDownloads;

    private Button btnSeeDownloads;

    /**
     * Passed to the adapter when it is built. fillCardData clears and refills this same instance
     * instead of replacing it, then notifies the adapter.
     */
    private List<CardDetailModel> _listOfCards;
    private CardSliderPagerAdapter adapter;
    private ViewPager pager;

    private PagerContainer mContainer;

    /**
     * Returns a new fragment whose argument Bundle is empty.
     */
    public static CardFragment newInstance(int selectedPos) {
        CardFragment fragment = new CardFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reacts only to LANGUAGE_CHANGED; any other data is ignored. updateView comes first, so a
     * logged-in user's cards are requested again with the new language string. The static labels
     * and button texts are then re-read from resources so they follow the new locale, and
     * invalidate forces a redraw.
     */
    @Override
    public void update(Observable o, Object data) {
        if (data instanceof ObserverTypeEnum && data.equals(ObserverTypeEnum.LANGUAGE_CHANGED)) {

            updateView();
            setTypefaces();
            checkCardView();
            updateNoInternetLayout();
            txtExpire.setText(R.string.card_expired_text);
            txtRemaining.setText(R.string.remaining);
            txtTotalPrice.setText(R.string.total_price);
            txtSpent.setText(R.string.spent);
            txtContactUs.setText(R.string.do_you_have_one_more);
            txtDontSeeCardText.setText(R.string.dont_see_card_text);
            txtDontHaveCardText.setText(R.string.dont_have_card_text);

            // buttons

            btnNoCardWhereToGet.setText(R.string.where_to_get);
            btnGetNew.setText(R.string.add_new_card);
            btnDeleteCard.setText(R.string.remove_card);

            // re-drawing

            txtSpent.invalidate();
            txtExpire.invalidate();
            txtRemaining.invalidate();
            txtTotalPrice.invalidate();
            txtSpent.invalidate();
            txtContactUs.invalidate();
            txtDontSeeCardText.invalidate();
            txtDontHaveCardText.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initProperties must run first, because setListeners, setTypefaces and updateView all use
        // the views it finds. updateView may start a network request.
        rootView = inflater.inflate(R.layout.fragment_card, container, false);
        initProperties();
        setListeners();
        setTypefaces();
        updateView();
        return rootView;
    }

    /**
     * The host must be a MainActivity, because this fragment registers itself as a data observer
     * there, until onDetach.
     */
    @Override
    public void onAttach(Context context) {
        cm = (ConnectivityManager) getActivity().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A one-element array lets the anonymous receiver write the value, since a captured local
        // must be effectively final.
        final NetworkInfo[] activeNetwork = new NetworkInfo[1];
        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activeNetwork[0] = cm.getActiveNetworkInfo();
                // A null NetworkInfo counts as offline, and a connection still being set up counts
                // as online.
                boolean isConnected = activeNetwork[0] != null && activeNetwork[0].isConnectedOrConnecting();
                if (isConnected) {
                    rootView.findViewById(R.id.layout_no_internet).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.layout_no_internet).setVisibility(View.VISIBLE);
                }
            }
        };
        // Listens for system connectivity changes. The receiver is registered on the host activity
        // and removed in onDetach.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkStateReceiver, filter);
        ((MainActivity) context).addDataObservable(this);
        super.onAttach(context);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // unregisterReceiver throws if the receiver is not registered, and any exception here is
        // swallowed so detaching continues to the observer removal.
        try {
            getActivity().unregisterReceiver(networkStateReceiver);
        } catch (Exception ignored) {

        }
        ((MainActivity) getActivity()).removeDataObservable(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the cards whatever the request code. Only requests started with
        // this fragment's startActivityForResult arrive here, such as AddCardActivity.
        if (resultCode == Activity.RESULT_OK) {
            getData();
        }
    }

    /**
     * Caches every view from rootView, so it needs an inflated layout. It then wires the pager,
     * its adapter and the tab dots to the shared card list.
     */
    public void initProperties() {

        // layouts
        layoutCards = (LinearLayout) rootView.findViewById(R.id.layout_card);
        layoutNoCards = (RelativeLayout) rootView.findViewById(R.id.layout_no_card);

        // card view

        txtTotalPriceValue = (CustomTextView) rootView.findViewById(R.id.card_view_total_price_value);
        txtTotalPrice = (CustomTextView) rootView.findViewById(R.id.card_view_total_price_text);

        txtSpentValue = (CustomTextView) rootView.findViewById(R.id.card_view_spent_value);
        txtSpent = (CustomTextView) rootView.findViewById(R.id.card_view_spent_text);

        txtRemainingValue = (CustomTextView) rootView.findViewById(R.id.card_view_remaining_value);
        txtRemaining = (CustomTextView) rootView.findViewById(R.id.card_view_remaining_text);

        txtExpireValue = (CustomTextView) rootView.findViewById(R.id.card_view_expire_date);
        txtExpire = (CustomTextView) rootView.findViewById(R.id.card_view_expires_text);

        // contact us
        txtContactUs = (CustomTextView) rootView.findViewById(R.id.card_view_contact_us_text);
        txtDontSeeCardText = (CustomTextView) rootView.findViewById(R.id.card_dont_see_card_text);
        txtDontHaveCardText = (CustomTextView) rootView.findViewById(R.id.card_dont_have_card_text);

        // buttons

        btnDeleteCard = (Button) rootView.findViewById(R.id.card_view_delete_card);
        btnGetNew = (Button) rootView.findViewById(R.id.card_view_get_new_button);
        btnNoCardGetNew = (Button) rootView.findViewById(R.id.btn_no_card_add_new);
        btnNoCardWhereToGet = (Button) rootView.findViewById(R.id.btn_where_to_get_one);

        // progressBar
        remainingProgress = (ProgressBar) rootView.findViewById(R.id.card_limit_progress_bar);

        _listOfCards = new ArrayList<>();
        mContainer = (PagerContainer) rootView.findViewById(R.id.pager_container);
        pager = mContainer.getViewPager();
        adapter = new CardSliderPagerAdapter(getActivity(), _listOfCards);
        pager.setAdapter(adapter);
        // Computed once here, while _listOfCards is still empty; later refills do not change it.
        pager.setOffscreenPageLimit(adapter.getCount());

        pager.setClipChildren(true);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabDots);
        // The tab dots follow the pager's pages.
        tabLayout.setupWithViewPager(pager, true);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the index for the delete button, refreshes isExpired when the card has a
                // flag, then fills the values and recolours them for that card.
                selectedCardPosition = position;
                if (adapter.getItem(position).getIsExpired() != null) {
                    isExpired = adapter.getItem(position).getIsExpired();
                }
                updateCardView(adapter.getItem(position));
                checkCardView();
            }
        });

        initNoInternetLayout();
    }

    /**
     * Only caches the no-internet views. Their texts are set by updateNoInternetLayout when the
     * language changes.
     */
    private void initNoInternetLayout() {
        txtNoInternetTitle = (CustomTextView) rootView.findViewById(R.id.txt_no_internet_title);
        txtNoInternetDescription = (CustomTextView) rootView.findViewById(R.id.txt_no_internet_desc);
        txtNoInternetOr = (CustomTextView) rootView.findViewById(R.id.txt_or);
        txtNoInternetSeeDownloads = (CustomTextView) rootView.findViewById(R.id.txt_no_internet_see_downloads);
        btnSeeDownloads = (Button) rootView.findViewById(R.id.btn_no_internet_show_downloads);
    }

    private void updateNoInternetLayout() {
        txtNoInternetTitle.setText(R.string.no_internet_text);
        txtNoInternetDescription.setText(R.string.need_internet_to_see_all);
        txtNoInternetOr.setText(R.string.or);
        txtNoInternetSeeDownloads.setText(R.string.see_downloads_text);

        txtNoInternetTitle.invalidate();
        txtNoInternetDescription.invalidate();
        txtNoInternetOr.invalidate();
        txtNoInternetSeeDownloads.invalidate();

        btnSeeDownloads.setText(R.string.view_downloads);
    }

    /**
     * Spent is limit minus balance. For example, limit 100 and balance 30 show "100", "30" and
     * "70.0", since String.valueOf prints a double. The progress bar then has max 100 and progress
     * 70, so it shows the spent part, not the remainder. Both casts drop fractions: a spent value
     * of 70.6 gives progress 70.
     */
    private void updateCardView(CardDetailModel _currentCard) {

        txtTotalPriceValue.setText(_currentCard.getLimit().toString());
        txtRemainingValue.setText(_currentCard.getBalance().toString());
        txtSpentValue.setText(String.valueOf(_currentCard.getLimit().doubleValue() - _currentCard.getBalance().doubleValue()));

        remainingProgress.setMax((int) _currentCard.getLimit().longValue());
        remainingProgress.setProgress((int) (_currentCard.getLimit().doubleValue() - _currentCard.getBalance().doubleValue()));

        // With no expiry date, the label and the value are both hidden.
        if (_currentCard.getExpDate() != null) {
            txtExpireValue.setVisibility(View.VISIBLE);
            txtExpire.setVisibility(View.VISIBLE);
            txtExpireValue.setText(DateFormat.format("dd/MM/yyyy", _currentCard.getExpDate()).toString());
        } else {
            txtExpireValue.setVisibility(View.GONE);
            txtExpire.setVisibility(View.GONE);
        }
    }

    public void updateView() {
            // Reads the stored login flag, defaulting to false. When logged in, getData later
            // decides which layout to show; when logged out, the no-card panel is shown and its
            // button becomes a sign-in button.
            if (Utils.getValue(Constants.ConstStrings.USER_LOG_IN_STRIING, false)) {
                btnNoCardGetNew.setText(R.string.add_card);
                getData();
            } else {
                layoutNoCards.setVisibility(View.VISIBLE);
                layoutCards.setVisibility(View.GONE);
                btnNoCardGetNew.setText(R.string.sign_in);
            }
    }

    /**
     * Toggles both add buttons together and dims them to 60% opacity while disabled, so no add
     * screen can open while a card request is in flight.
     */
    private void enableNewButtons(boolean enabled) {
        btnGetNew.setEnabled(enabled);
        btnNoCardGetNew.setEnabled(enabled);
        if (!enabled) {
            btnGetNew.setAlpha(.6f);
            btnNoCardGetNew.setAlpha(.6f);
        } else {
            btnGetNew.setAlpha(1f);
            btnNoCardGetNew.setAlpha(1f);
        }
    }

    /**
     * Disables the add buttons, then fetches the cards. Success re-enables them and hands the
     * reply to fillCardData. On error, a toast appears, the no-card panel is shown and the buttons
     * are re-enabled. A 401 then disables them again and asks for new tokens.
     */
    private void getData() {
        enableNewButtons(false);
        LMDApplication.getInstance().cardApi.v1CardCardsGet(
                UIUtils.getAccessToken()
                , UIUtils.getLangString(),
                new Response.Listener<CardDetailsResponse>() {
                    @Override
                    public void onResponse(CardDetailsResponse response) {
                        enableNewButtons(true);
                        fillCardData(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A reply can arrive after the fragment has left its activity, and
                        // getString would then fail, so the toast is skipped.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_LONG).show();

                        layoutNoCards.setVisibility(View.VISIBLE);
                        layoutCards.setVisibility(View.GONE);
                        enableNewButtons(true);

                        // token expired: refresh it and retry once
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            enableNewButtons(false);
                            // If the refresh reports no success, the buttons are re-enabled and
                            // MainActivity logs the user out. A network error on the refresh
                            // itself only re-enables the buttons.
                            LMDApplication.getInstance().accountApi.v1AccountRefreshtokenPost(UIUtils.getLangString(), UIUtils.getRefreshToken(), new Response.Listener<LoginResponse>() {
                                @Override
                                public void onResponse(LoginResponse response) {
                                    if (response.getSuccess()) {
                                        // Both new tokens are saved before the retry, which
                                        // fetches the access token again through
                                        // UIUtils.getAccessToken().
                                        Utils.savePreference(Constants.ConstStrings.USER_ACCESS_TOKEN, response.getAccessToken());
                                        Utils.savePreference(Constants.ConstStrings.USER_REFRESH_TOKEN, response.getRefreshToken());
                                        // Single retry: its error listener only re-enables the
                                        // buttons and starts no further refresh, so a repeated 401
                                        // cannot loop.
                                        LMDApplication.getInstance().cardApi.v1CardCardsGet(
                                                UIUtils.getAccessToken()
                                                , UIUtils.getLangString(),
                                                new Response.Listener<CardDetailsResponse>() {
                                                    @Override
                                                    public void onResponse(CardDetailsResponse response) {
                                                        enableNewButtons(true);
                                                        fillCardData(response);
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        enableNewButtons(true);

                                                    }
                                                });
                                    } else {
                                        enableNewButtons(true);
                                        if (getActivity() != null)
                                            ((MainActivity) getActivity()).logOut();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    enableNewButtons(true);
                                }
                            });
                        }
                    }
                });
    }

    private void fillCardData(CardDetailsResponse response) {
        // An answer that arrives after the fragment left its activity has nothing to show.
        if (getActivity() == null)
            return;

        // Success with at least one card sets the global HAVE_CARD flag and shows the pager. A
        // failure or an empty list shows the no-card panel with one toast per server error. A null
        // error list gives no toasts.
        if (response.getSuccess() && response.getCards().size() > 0) {
            Constants.ConstValues.HAVE_CARD = true;
            layoutNoCards.setVisibility(View.GONE);
            layoutCards.setVisibility(View.VISIBLE);

            _listOfCards.clear();
            _listOfCards.addAll(response.getCards());

            // Refills happen in place, so notifyDataSetChanged is what makes the pager show the
            // new cards.
            adapter.notifyDataSetChanged();

            // The pager can keep its current index across a refill without firing onPageSelected.
            // The card view is therefore refreshed here from getCurrentItem.
            if (adapter.getItem(pager.getCurrentItem()).getIsExpired() != null) {
                isExpired = adapter.getItem(pager.getCurrentItem()).getIsExpired();
            }
            updateCardView(adapter.getItem(pager.getCurrentItem()));
            checkCardView();
        } else {
            // fail, show errors
            layoutNoCards.setVisibility(View.VISIBLE);
            layoutCards.setVisibility(View.GONE);
            if (response.getErrors() != null) {
                for (String error : response.getErrors()) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Sent after every reply that reaches this point, success or failure.
        // LocalBroadcastManager delivers it only within this app's process.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("CARD_ADDED_ACTION"));
    }

    /**
     * For the "ka" language string, all five buttons get the bold Georgian font; any other value
     * gets the semibold font. Text views are not changed here.
     */
    public void setTypefaces() {
        String language = UIUtils.getLangString();

        if (language.equals("ka")) {
            btnDeleteCard.setTypeface(UIUtils.fontBoldGeorgian);
            btnGetNew.setTypeface(UIUtils.fontBoldGeorgian);
            btnNoCardGetNew.setTypeface(UIUtils.fontBoldGeorgian);
            btnNoCardWhereToGet.setTypeface(UIUtils.fontBoldGeorgian);
            btnSeeDownloads.setTypeface(UIUtils.fontBoldGeorgian);
        } else {
            btnDeleteCard.setTypeface(UIUtils.fontSemiBold);
            btnGetNew.setTypeface(UIUtils.fontSemiBold);
            btnNoCardGetNew.setTypeface(UIUtils.fontSemiBold);
            btnNoCardWhereToGet.setTypeface(UIUtils.fontSemiBold);
            btnSeeDownloads.setTypeface(UIUtils.fontSemiBold);
        }
    }

    /**
     * Wires the four card-screen buttons. They read the shared isExpired, selectedCardPosition and
     * login flag at click time rather than at setup.
     */
    public void setListeners() {

        btnGetNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an expired card, the click does nothing.
                if (!isExpired) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), AddCardActivity.class);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult and reloads the cards.
                    startActivityForResult(intent, Constants.ConstValues.Add_CARD_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
                }
            }
        });

        btnDeleteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletes the card at selectedCardPosition, which stays 0 until a page is
                // selected. On success getData reloads, which either refills the pager or shows
                // the no-card panel. On failure each server error is toasted.
                LMDApplication.getInstance().cardApi.v1CardDeletePost(
                        UIUtils.getAccessToken()
                        , UIUtils.getLangString()
                        , adapter.getItem(selectedCardPosition).getCardId()
                        , new Response.Listener<DeleteCardResponse>() {
                            @Override
                            public void onResponse(DeleteCardResponse _response) {
                                if (_response.getSuccess()) {
                                    getData();
                                } else {
                                    // fail, show errors
                                    if (_response.getErrors() != null && getActivity() != null) {
                                        for (String error : _response.getErrors()) {
                                            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });

        btnNoCardGetNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same stored login flag as updateView. Logged-in users open the add-card
                // screen and others open login.
                if (Utils.getValue(Constants.ConstStrings.USER_LOG_IN_STRIING, false)) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), AddCardActivity.class);
                    startActivityForResult(intent, Constants.ConstValues.Add_CARD_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
                } else {
                    Intent _loginActivityIntent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                    // Login is started through the activity, so its result goes to the activity
                    // and not to this fragment's onActivityResult.
                    getActivity().startActivityForResult(_loginActivityIntent, Constants.ConstValues.LOGIN_ACTIVITY_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.none);
                }
            }
        });

        btnNoCardWhereToGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plays a fade animation on the button, then sets MainActivity's show-where-to-get
                // flag before asking it to show that screen.
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.click_fade_animation));
                ((MainActivity) getActivity()).setShowWhereToGetCard(true);
                ((MainActivity) getActivity()).showWhereToGetGuideU();
            }
        });
    }

    /**
     * For an expired card, values and labels turn inactive gray, the expiry turns red and the
     * delete button is shown. Otherwise values use the primary colour, labels stay gray and delete
     * is hidden, so a card can only be removed while it is expired.
     */
    public void checkCardView() {

        if (isExpired) {
            txtTotalPrice.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray_inactive));
            txtTotalPriceValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray_inactive));
            txtSpentValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray_inactive));
            txtSpent.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray_inactive));
            txtRemainingValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray_inactive));
            txtRemaining.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray_inactive));

            txtExpireValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            txtExpire.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            btnDeleteCard.setVisibility(View.VISIBLE);
        } else {
            txtTotalPrice.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray));
            txtTotalPriceValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            txtSpentValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            txtSpent.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray));
            txtRemainingValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            txtRemaining.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray));

            txtExpireValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            txtExpire.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray));
            btnDeleteCard.setVisibility(View.GONE);

        }

    }
}
