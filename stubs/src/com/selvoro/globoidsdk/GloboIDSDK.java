// Stand-in for the maker's sign-in SDK (com.selvoro.globoidsdk, not served by any registry):
// SDK initialisation. The stand-in sign-in service needs no settings, so there is nothing to set up.
package com.selvoro.globoidsdk;

import android.content.Context;

import com.selvoro.globoidsdk.util.Environment;

public final class GloboIDSDK {
    private GloboIDSDK() {
    }

    public static void sdkInitialize(Context context, String appId, String senderId, Environment environment) {
    }
}
