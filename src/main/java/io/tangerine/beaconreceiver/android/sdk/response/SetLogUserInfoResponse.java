package io.tangerine.beaconreceiver.android.sdk.response;

/**
 * Server answer that carries only its status.
 */
public class SetLogUserInfoResponse extends Response {
}
