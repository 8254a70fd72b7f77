/*
 * Carries the access and refresh tokens of a login answer on top of what BaseResponse holds; both
 * are plain strings and stay null until set.
 */
package io.swagger.client.model;

public class LoginResponse extends BaseResponse {

    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
