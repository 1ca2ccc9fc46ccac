// Stand-in for the maker's sign-in SDK (com.selvoro.globoidsdk, not served by any registry):
// outcome of a sign-in or sign-up flow.
package com.selvoro.globoidsdk;

import com.selvoro.globoidsdk.model.GloboUser;

public interface GloboLoginCallback {
    void onCompleted(GloboUser user);

    void onFailure(Exception exception);

    void onCancel();
}
