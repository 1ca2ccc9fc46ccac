// Stand-in for NPAW Youbora lib6's plugin (com.npaw.youbora.lib6.plugin.Plugin), which Maven
// Central does not serve. Youbora is a QoS analytics service: this keeps the options and the
// adapters and logs each event it would send (YouboraLog, debug level) instead of sending it.
package com.npaw.youbora.lib6.plugin;

import android.content.Context;

import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.adapter.AdAdapter;
import com.npaw.youbora.lib6.adapter.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the real plugin sends each event to the Youbora servers, this stub only passes it to
 * YouboraLog.debug. With YouboraLog's starting level of ERROR, nothing is logged until
 * setDebugLevel is given DEBUG or VERBOSE.
 */
public class Plugin {
    private Options options;
    private BaseAdapter adapter;
    private AdAdapter adsAdapter;

    public Plugin(Options options) {
        this(options, null);
    }

    public Plugin(Options options, Context context) {
        this.options = options;
    }

    public Options getOptions() {
        return options;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        removeAdapter();
        this.adapter = adapter;
        attach(adapter);
    }

    public void removeAdapter() {
        detach(adapter);
        adapter = null;
    }

    public AdAdapter getAdsAdapter() {
        return adsAdapter;
    }

    public void setAdsAdapter(AdAdapter adsAdapter) {
        removeAdsAdapter();
        this.adsAdapter = adsAdapter;
        attach(adsAdapter);
    }

    public void removeAdsAdapter() {
        detach(adsAdapter);
        adsAdapter = null;
    }

    public void fireInit() {
        send(null, "init", new HashMap<String, String>());
    }

    public void fireError(String code, String message, String metadata) {
        send(null, "error", errorParams(code, message, metadata));
    }

    /** A fatal error also ends the view of the player adapter. */
    public void fireFatalError(String code, String message, String metadata, Exception exception) {
        Map<String, String> params = errorParams(code, message, metadata);
        params.put("errorLevel", "fatal");
        if (exception != null) params.put("exception", exception.toString());
        send(null, "error", params);
        if (adapter != null) adapter.fireStop();
    }

    /** Called by the adapters for each event; init and start carry the options. */
    public void send(BaseAdapter source, String event, Map<String, String> params) {
        if (options == null || !options.isEnabled()) return;
        Map<String, String> request = new HashMap<>(params);
        if (event.equals("init") || event.equals("start")) request.putAll(options.toParams());
        String from = source == null ? "plugin" : source == adsAdapter ? "ads adapter" : "adapter";
        YouboraLog.debug("would send /" + event + " (" + from + "): " + request);
    }

    private static Map<String, String> errorParams(String code, String message, String metadata) {
        Map<String, String> params = new HashMap<>();
        if (code != null) params.put("errorCode", code);
        if (message != null) params.put("msg", message);
        if (metadata != null) params.put("errorMetadata", metadata);
        return params;
    }

    private void attach(BaseAdapter adapter) {
        if (adapter == null) return;
        adapter.setPlugin(this);
        adapter.registerListeners();
    }

    private void detach(BaseAdapter adapter) {
        if (adapter == null) return;
        adapter.unregisterListeners();
        adapter.setPlugin(null);
    }
}
