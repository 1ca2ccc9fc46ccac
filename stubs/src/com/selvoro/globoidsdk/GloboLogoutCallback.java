// Stand-in for the maker's sign-in SDK (com.selvoro.globoidsdk, not served by any registry):
// outcome of a sign-out.
package com.selvoro.globoidsdk;

public interface GloboLogoutCallback {
    void onLoggedOut();

    void onFailure(Exception exception);
}
