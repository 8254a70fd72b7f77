/*
 * Lets a user enter a card number and activate it through the card API, sending the stored access
 * token and current language along with the typed text. On success the screen finishes with
 * RESULT_OK so the caller can react. On a refused request each returned error is toasted, and a
 * network failure toasts the Volley error message.
 */
package ge.lemondo.guideu.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.ActivateCardResponse;

public class AddCardActivity extends BaseActivity {

    private Button btnAddNewCard;
    private AutoCompleteTextView txtCardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);

        UIUtils.showActionBar(AddCardActivity.this, getSupportActionBar(), getString(R.string.add_card), null, null, null, false);
        LMDApplication.getInstance().trackScreenView("Add Card");

        // initAll binds the views, including their typefaces, and then wires the click listener,
        // so the button and text field are set before the listener uses them.
        initAll();
    }

    @Override
    void initProperties() {
        btnAddNewCard = (Button) findViewById(R.id.add_card_button);
        txtCardNumber = (AutoCompleteTextView) findViewById(R.id.txt_card_number);

        setTypefaces();
    }

    @Override
    void setListeners() {
        btnAddNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is sent as typed with no local check, so validation rests with
                // the server's success flag and error list.
                LMDApplication.getInstance().cardApi.v1CardActivatePost(UIUtils.getAccessToken(), UIUtils.getLangString(), txtCardNumber.getText().toString(), new Response.Listener<ActivateCardResponse>() {
                    @Override
                    public void onResponse(ActivateCardResponse response) {
                        if (response.getSuccess()) {
                            setResult(RESULT_OK);
                            finish();
                            overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
                        } else {
                            // A refused response that carries no error list shows nothing to the
                            // user.
                            if (response.getErrors() != null) {
                                for (String error : response.getErrors()) {
                                    Toast.makeText(AddCardActivity.this, error, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(AddCardActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    public void goBack(View view) {
        onBackPressed();
    }

    /**
     * Pairs back navigation with a slide-out animation; the same animation follows a successful
     * activation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
    }

    /**
     * Georgian ("ka") uses the bold Georgian face; every other language falls back to the semibold
     * face.
     */
    public void setTypefaces() {
        if (UIUtils.getLangString().equals("ka")) {
            btnAddNewCard.setTypeface(UIUtils.fontBoldGeorgian);
        } else {
            btnAddNewCard.setTypeface(UIUtils.fontSemiBold);
        }
    }
}
