// Stand-in for the maker's sign-in SDK (com.selvoro.globoidsdk, not served by any registry):
// outcome of a check whether the signed-in user may use a service.
package com.selvoro.globoidsdk;

import com.selvoro.globoidsdk.exception.GloboIDException;

public interface UserServiceAuthorizationCallback {
    void onAuthorized();

    void onNotAuthorized();

    void onFailure(GloboIDException e);
}
