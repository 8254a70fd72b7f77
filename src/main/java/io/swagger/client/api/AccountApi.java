/*
 * Wraps the three account POSTs: log in with email and password, reset a password with a user id
 * and code, and send a refresh token. The refresh call is answered with the same LoginResponse
 * type as a login, so one listener type serves both. Each method puts lang in the first parameter
 * group and the credentials in the second. Each passes null where CardApi passes an access token.
 * It returns at once, and the reply or error arrives later through the given Volley listeners.
 */
package io.swagger.client.api;

import com.android.volley.Response;

import io.swagger.client.model.LoginResponse;
import io.swagger.client.model.PasswordResetResponse;

import static io.swagger.client.ApiInvoker.params;

public class AccountApi extends BaseApi {

    public AccountApi() {
    }

    public void v1AccountLoginPost(String lang, String email, String password,
                                   Response.Listener<LoginResponse> listener,
                                   Response.ErrorListener errorListener) {
        invoker().post(getBasePath(), "/Account/Login", null, params("lang", lang),
                params("email", email, "password", password), LoginResponse.class, listener, errorListener);
    }

    public void v1AccountResetPasswordPost(String lang, String userId, String code, String password,
                                           Response.Listener<PasswordResetResponse> listener,
                                           Response.ErrorListener errorListener) {
        invoker().post(getBasePath(), "/Account/ResetPassword", null, params("lang", lang),
                params("userId", userId, "code", code, "password", password),
                PasswordResetResponse.class, listener, errorListener);
    }

    public void v1AccountRefreshtokenPost(String lang, String refreshToken,
                                          Response.Listener<LoginResponse> listener,
                                          Response.ErrorListener errorListener) {
        invoker().post(getBasePath(), "/Account/refreshtoken", null, params("lang", lang),
                params("refreshToken", refreshToken), LoginResponse.class, listener, errorListener);
    }
}
