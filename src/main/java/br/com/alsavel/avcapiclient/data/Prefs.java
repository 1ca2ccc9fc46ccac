package br.com.alsavel.avcapiclient.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the ads flag of the last check. Until a check stores it, ads count as enabled.
 */
public class Prefs {
    private static final String PREFS_NAME = "br.com.alsavel.avcapiclient";
    private static final String ADS_ENABLED = "isAdsEnabled";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAdsEnabled() {
        return preferences.getBoolean(ADS_ENABLED, true);
    }

    static void setAdsEnabled(boolean isAdsEnabled) {
        preferences.edit().putBoolean(ADS_ENABLED, isAdsEnabled).apply();
    }
}
