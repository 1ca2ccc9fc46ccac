// Stand-in for the ads adapter base of NPAW Youbora lib6 (com.npaw.youbora.lib6.adapter), which
// Maven Central does not serve: adds the ad init and ad break events.
package com.npaw.youbora.lib6.adapter;

import java.util.HashMap;

public class AdAdapter extends BaseAdapter {
    private boolean breakStarted;

    public AdAdapter(Object player) {
        super(player);
    }

    public void fireAdInit() {
        send("adInit", new HashMap<String, String>());
    }

    public void fireAdBreakStart() {
        if (breakStarted) return;
        breakStarted = true;
        send("adBreakStart", new HashMap<String, String>());
    }

    public void fireAdBreakStop() {
        if (!breakStarted) return;
        breakStarted = false;
        send("adBreakStop", new HashMap<String, String>());
    }
}
