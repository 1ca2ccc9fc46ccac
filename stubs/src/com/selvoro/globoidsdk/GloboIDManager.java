// Stand-in for the maker's sign-in SDK (com.selvoro.globoidsdk, not served by any registry).
// A plain stand-in for a sign-in service: it signs nobody in. Sign-in and sign-up fail, no user
// is ever logged in, no service is authorised, and sign-out always succeeds.
package com.selvoro.globoidsdk;

import android.app.Activity;

import com.selvoro.globoidsdk.exception.GloboIDException;
import com.selvoro.globoidsdk.model.GloboUser;

public class GloboIDManager {
    private static final GloboIDManager INSTANCE = new GloboIDManager();

    public interface UserCallback {
        void onCompleted(GloboUser user);

        void onFailure(Exception exception);
    }

    public static GloboIDManager getInstance() {
        return INSTANCE;
    }

    public GloboUser getLoggedUser() {
        return null;
    }

    public GloboUser getLoggedUser(Activity activity) {
        return null;
    }

    public void getLoggedUser(Activity activity, UserCallback callback) {
        callback.onCompleted(null);
    }

    public void logIn(Activity activity, String serviceId, GloboLoginCallback callback) {
        callback.onFailure(new GloboIDException("Sign-in is not available"));
    }

    public void signUp(Activity activity, String serviceId, GloboLoginCallback callback) {
        callback.onFailure(new GloboIDException("Sign-up is not available"));
    }

    public void logOut(Activity activity, GloboLogoutCallback callback) {
        callback.onLoggedOut();
    }

    public void checkIfUserIsAllowedToUseService(Activity activity, String serviceId,
                                                 UserServiceAuthorizationCallback callback) {
        callback.onNotAuthorized();
    }

    public void acivateRemoteDevice(Activity activity, String serviceId) {
    }
}
