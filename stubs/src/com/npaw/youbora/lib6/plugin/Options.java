// Stand-in for NPAW Youbora lib6's options (com.npaw.youbora.lib6.plugin.Options), which Maven
// Central does not serve: only the options that the video player sets.
package com.npaw.youbora.lib6.plugin;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class Options {
    private String accountCode;
    private boolean enabled = true;

    public String username;
    public String contentTransactionCode;
    public Bundle contentMetadata;
    public String contentTitle;
    public Double contentDuration;
    public Boolean contentIsLive;
    public String contentResource;
    public String contentCdn;
    public String contentDrm;
    public String contentCustomDimension1;
    public String contentCustomDimension2;
    public String contentCustomDimension3;
    public String contentCustomDimension4;
    public String contentCustomDimension6;
    public String contentCustomDimension7;
    public String contentCustomDimension8;
    public String contentCustomDimension11;
    public String contentCustomDimension14;
    public String contentCustomDimension15;
    public String contentCustomDimension16;
    public String contentCustomDimension17;
    public String contentCustomDimension18;
    public String contentCustomDimension19;
    public String contentCustomDimension20;
    public String extraparam1;
    public String extraparam2;
    public String extraparam3;
    public String extraparam4;
    public String extraparam6;
    public String extraparam7;
    public String extraparam8;
    public String extraparam10;
    public Integer adsAfterStop;

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The options that are set, by name, as the plugin would send them. */
    Map<String, String> toParams() {
        Map<String, String> params = new LinkedHashMap<>();
        for (Field field : Options.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                Object value = field.get(this);
                if (value != null) params.put(field.getName(), String.valueOf(value));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }
}
