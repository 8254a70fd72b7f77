/*
 * Checks the e-mail and password locally, then sends them with the current language code to the
 * account API and waits on one of two callbacks. A positive answer stores the access token,
 * refresh token, e-mail as user name and the logged-in flag in preferences, then finishes with
 * RESULT_OK so the opener can go on. A negative answer or a failed request keeps the screen open
 * and shows the reason. setLoading brackets every request so the button cannot send a second one
 * while the first runs.
 */
package ge.lemondo.guideu.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.core.utils.Utils;
import ge.lemondo.guideu.ui.common.views.CustomTextView;
import ge.lemondo.guideu.ui.helpers.Constants;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.LoginResponse;

/**
 * Sign-in with e-mail and password. On success the tokens and the user are stored, the user counts
 * as logged in and the caller gets RESULT_OK; refused input or a refused sign-in shows a message.
 */
public class LoginActivity extends BaseActivity {

    private EditText txtEmail, txtPassword;
    private Button btnSignIn;
    private ProgressBar progressBar;
    private CustomTextView txtError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        UIUtils.showActionBar(LoginActivity.this, getSupportActionBar(), getString(R.string.sign_in), null, null, null, false);
        LMDApplication.getInstance().trackScreenView(Constants.ScreenNames.LOGIN_SCREEN);

        initAll();
    }

    @Override
    void initProperties() {
        txtEmail = (EditText) findViewById(R.id.et_login_email);
        txtPassword = (EditText) findViewById(R.id.et_login_password);
        btnSignIn = (Button) findViewById(R.id.btn_login_sign_in);
        progressBar = (ProgressBar) findViewById(R.id.progress_login);
        txtError = (CustomTextView) findViewById(R.id.txt_login_error);

        // Both start hidden; setLoading and showError turn them on while a request runs or after
        // it fails.
        progressBar.setVisibility(View.GONE);
        txtError.setVisibility(View.GONE);

        setTypefaces();
    }

    @Override
    void setListeners() {
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // The keyboard's Done action on the password field signs in like the button. Returning
        // true consumes it, and other actions fall through.
        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signIn();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Checks the fields, then asks the server. Nothing is sent with an empty field or a malformed
     * e-mail.
     */
    private void signIn() {
        // Only the e-mail is trimmed; the password is sent exactly as typed, so leading or
        // trailing spaces stay part of it.
        final String email = txtEmail.getText().toString().trim();
        String password = txtPassword.getText().toString();

        if (email.isEmpty() || password.isEmpty()) {
            // Each empty field gets its own marker, so with both empty both are flagged and one
            // shared message is shown.
            if (email.isEmpty()) {
                txtEmail.setError(getString(R.string.login_empty_fields));
            }
            if (password.isEmpty()) {
                txtPassword.setError(getString(R.string.login_empty_fields));
            }
            showError(getString(R.string.login_empty_fields));
            return;
        }

        // The format check runs only once both fields have text; for example "name@" fails here
        // and no request is sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            txtEmail.setError(getString(R.string.login_invalid_email));
            showError(getString(R.string.login_invalid_email));
            return;
        }

        // Disabled before the call so a second tap or Done cannot queue another request; both
        // callbacks re-enable it first thing.
        setLoading(true);
        LMDApplication.getInstance().accountApi.v1AccountLoginPost(UIUtils.getLangString(), email, password, new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                setLoading(false);

                // A null success flag counts as failure, and success without an access token is
                // treated the same way.
                if (response != null && Boolean.TRUE.equals(response.getSuccess()) && !TextUtils.isEmpty(response.getAccessToken())) {
                    Utils.savePreference(Constants.ConstStrings.USER_ACCESS_TOKEN, response.getAccessToken());
                    Utils.savePreference(Constants.ConstStrings.USER_REFRESH_TOKEN,
                            response.getRefreshToken() != null ? response.getRefreshToken() : "");
                    Utils.savePreference(Constants.ConstStrings.USER_NAME, email);
                    // InfoActivity reads this flag to skip sign-in next time.
                    Utils.savePreference(Constants.ConstStrings.USER_LOG_IN_STRIING, true);

                    // setResult must come before finish for the caller's onActivityResult to see
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
                } else {
                    // The server's own reasons when it gives them, otherwise the usual one.
                    String message = getString(R.string.login_wrong_credentials);
                    if (response != null && response.getErrors() != null && !response.getErrors().isEmpty()) {
                        // Several server errors are shown one per line.
                        message = TextUtils.join("\n", response.getErrors());
                    }
                    showError(message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                // Without a network response, as with no connection or a timeout, the status stays
                // 0 and the generic server message is shown.
                int status = error != null && error.networkResponse != null ? error.networkResponse.statusCode : 0;
                // 400, 401 and 403 are read as refused credentials; any other status, such as 500,
                // gives the server error.
                if (status == 400 || status == 401 || status == 403) {
                    showError(getString(R.string.login_wrong_credentials));
                } else {
                    showError(getString(R.string.server_error));
                }
            }
        });
    }

    private void showError(String message) {
        txtError.setText(message);
        txtError.setVisibility(View.VISIBLE);
        // The message is both left on screen and shown as a toast.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The button stays disabled while the request runs, so one tap sends one request.
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnSignIn.setEnabled(!loading);
        btnSignIn.setAlpha(loading ? .6f : 1f);
        if (loading) {
            // A new attempt clears the previous error text.
            txtError.setVisibility(View.GONE);
        }
    }

    public void setTypefaces() {
        if (UIUtils.getLangString().equals("ka")) {
            btnSignIn.setTypeface(UIUtils.fontBoldGeorgian);
        } else {
            btnSignIn.setTypeface(UIUtils.fontSemiBold);
        }
    }

    @Override
    public void goBack(View view) {
        // Same slide-out as the device back button.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
    }
}
