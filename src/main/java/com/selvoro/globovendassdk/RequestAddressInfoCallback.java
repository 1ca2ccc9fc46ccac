/*
 * Receives either an address lookup response or a bare failure signal.
 */
package com.selvoro.globovendassdk;

public interface RequestAddressInfoCallback {
    void requestSuccess(AddressInfoResponse response);
    void requestError();
}
