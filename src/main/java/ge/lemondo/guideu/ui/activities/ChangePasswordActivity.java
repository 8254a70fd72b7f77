/*
 * Completes a password reset opened from a link whose data URI carries userId and code query
 * parameters. It posts these with a newly generated password to the account API. It then writes
 * one of three things into the info text: a confirmation containing that password, the joined
 * server errors, or a generic server error. The screen's only button simply navigates back.
 */
package ge.lemondo.guideu.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.PasswordResetResponse;

import java.math.BigInteger;
import java.security.SecureRandom;

public class ChangePasswordActivity extends BaseActivity {

    private Button changePasswordButton;
    private TextView infoTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Views are bound here, before the request starts, so the response callbacks can write to
        // infoTextView.
        initAll();
        UIUtils.showActionBar(ChangePasswordActivity.this, getSupportActionBar(), getString(R.string.change_password), null, null, null, false);
        LMDApplication.getInstance().trackScreenView("Forgot Password");
        // Without launch data no request is made, and the info text keeps its layout content.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            // A missing query parameter yields null, which is passed to the API unchanged.
            String userId = uri.getQueryParameter("userId");
            String code = uri.getQueryParameter("code");
            // Each reset sets a new random password, shown to the user once the reset is done.
            final String password = new BigInteger(64, new SecureRandom()).toString(36);
            LMDApplication.getInstance().accountApi.v1AccountResetPasswordPost(UIUtils.getLangString(), userId, code, password, new Response.Listener<PasswordResetResponse>() {
                @Override
                public void onResponse(PasswordResetResponse response) {
                    if (response.getSuccess()) {
                        infoTextView.setText(getString(R.string.change_password_done, password));
                    } else {
                        // Multiple server errors are shown one per line; a failure without an
                        // error list falls back to the generic server error text.
                        infoTextView.setText(response.getErrors() != null ? TextUtils.join("\n", response.getErrors()) : getString(R.string.server_error));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    infoTextView.setText(R.string.server_error);
                }
            });
        }
    }

    @Override
    void initProperties() {
        changePasswordButton = (Button) findViewById(R.id.change_password_button);
        infoTextView = (TextView) findViewById(R.id.change_password_info);
    }

    @Override
    void setListeners() {
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    @Override
    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.left_to_right_out);
    }
}
