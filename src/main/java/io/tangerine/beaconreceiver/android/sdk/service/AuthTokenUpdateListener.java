/*
 * Receives the result of a token refresh: the new token and its expiry value on success, or an
 * error type and message.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import io.tangerine.beaconreceiver.android.sdk.application.ErrorType;

/**
 * Result of an access token refresh.
 */
public interface AuthTokenUpdateListener {
    void onAccessTokenRefreshed(String accessToken, long expiresIn);

    void onError(ErrorType type, String message);
}
