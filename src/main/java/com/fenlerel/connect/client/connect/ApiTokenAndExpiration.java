/*
 * Wraps an ApiToken with an absolute expiry time in epoch milliseconds, computed once at
 * construction from the token's relative lifetime. Most getters and setters forward to the token,
 * so setExpiresInMs changes the token but not expirationTime.
 */
package com.fenlerel.connect.client.connect;

import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.UserProfile;

public class ApiTokenAndExpiration {
    /**
     * Ten minutes, 600000 ms.
     */
    public static final int DEFAULT_ABOUT_TO_EXPIRE_TIME = 10 * 60 * 1000;

    private ApiToken apiToken;
    private long expirationTime;

    /**
     * Leaves apiToken null and expirationTime 0, so isExpired is true and every method that
     * forwards to the token throws NullPointerException.
     */
    public ApiTokenAndExpiration() {

    }

    public ApiTokenAndExpiration(ApiToken apiToken) {
        this.apiToken = apiToken;
        expirationTime = System.currentTimeMillis() + apiToken.getExpiresInMs();
    }

    public boolean isVerified() {
        return apiToken.isVerified();
    }

    public String getToken() {
        return apiToken.getToken();
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public boolean isExpired() {
        return expirationTime < System.currentTimeMillis();
    }

    public boolean isAboutToExpire() {
        // With 5 minutes left, 300000 < 600000 gives true.
        return expirationTime - System.currentTimeMillis() < DEFAULT_ABOUT_TO_EXPIRE_TIME;
    }

    public long computeAboutToExpireDelta() {
        // Milliseconds until the about-to-expire window starts; with 30 minutes left this is
        // 1800000 - 600000 = 1200000, and it turns negative once inside the window.
        return expirationTime - DEFAULT_ABOUT_TO_EXPIRE_TIME - System.currentTimeMillis();
    }

    public long getExpiresInMs() {
        return apiToken.getExpiresInMs();
    }

    public UserProfile getProfile() {
        return apiToken.getProfile();
    }

    public ApiToken getApiToken() {
        return apiToken;
    }

    public void setToken(String token) {
        apiToken.setToken(token);
    }

    public void setExpiresInMs(long expiresInMs) {
        apiToken.setExpiresInMs(expiresInMs);
    }

    public void setProfile(UserProfile profile) {
        apiToken.setProfile(profile);
    }

    public void setVerified(boolean verified) {
        apiToken.setVerified(verified);
    }
}
