package ge.lemondo.guideu.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ge.lemondo.guideu.LMDApplication;
import ge.lemondo.guideu.R;
import ge.lemondo.guideu.ui.helpers.UIUtils;

import io.swagger.client.model.PasswordResetResponse;

public class ChangePasswordActivity extends BaseActivity {

    private Button changePasswordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initAll();
        UIUtils.showActionBar(ChangePasswordActivity.this, getSupportActionBar(), getString(R.string.change_password), null, null, null, false);
        LMDApplication.getInstance().trackScreenView("Forgot Password");
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String userId = uri.getQueryParameter("userId");
            String code = uri.getQueryParameter("code");
            LMDApplication.getInstance().accountApi.v1AccountResetPasswordPost(UIUtils.getLangString(), userId, code, "111111", new Response.Listener<PasswordResetResponse>() {
                @Override
                public void onResponse(PasswordResetResponse response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    @Override
    void initProperties() {
        changePasswordButton = (Button) findViewById(R.id.change_password_button);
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
