// Stand-in for the adapter base of NPAW Youbora lib6 (com.npaw.youbora.lib6.adapter), which Maven
// Central does not serve: keeps the view's state flags and hands each event to the plugin.
package com.npaw.youbora.lib6.adapter;

import com.npaw.youbora.lib6.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

public class BaseAdapter {
    private Object player;
    private Plugin plugin;
    private final Flags flags = new Flags();

    public BaseAdapter(Object player) {
        this.player = player;
    }

    public Object getPlayer() {
        return player;
    }

    /** Moves the listeners to the new player while the adapter is attached to a plugin. */
    public void setPlayer(Object player) {
        if (plugin != null) unregisterListeners();
        this.player = player;
        if (plugin != null) registerListeners();
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public Flags getFlags() {
        return flags;
    }

    public void registerListeners() {
    }

    public void unregisterListeners() {
    }

    public void fireStart() {
        fireStart(new HashMap<String, String>());
    }

    public void fireStart(Map<String, String> params) {
        if (flags.started) return;
        flags.started = true;
        flags.paused = false;
        send("start", params);
    }

    public void firePause() {
        if (!flags.started || flags.paused) return;
        flags.paused = true;
        send("pause", new HashMap<String, String>());
    }

    public void fireResume() {
        if (!flags.started || !flags.paused) return;
        flags.paused = false;
        send("resume", new HashMap<String, String>());
    }

    public void fireStop() {
        fireStop(new HashMap<String, String>());
    }

    public void fireStop(Map<String, String> params) {
        if (!flags.started) return;
        flags.started = false;
        flags.paused = false;
        send("stop", params);
    }

    public void fireError(String code, String message, String metadata) {
        Map<String, String> params = new HashMap<>();
        if (code != null) params.put("errorCode", code);
        if (message != null) params.put("msg", message);
        if (metadata != null) params.put("errorMetadata", metadata);
        send("error", params);
    }

    /** A fatal error also ends the view. */
    public void fireFatalError(String code, String message, String metadata) {
        fireError(code, message, metadata);
        fireStop();
    }

    public void fireEvent(String name, Map<String, String> dimensions) {
        Map<String, String> params = new HashMap<>(dimensions);
        params.put("name", name);
        send("event", params);
    }

    /** What the adapter knows of the player, added to each event. */
    protected void addPlayerInfo(Map<String, String> params) {
    }

    protected void send(String event, Map<String, String> params) {
        if (plugin == null) return;
        Map<String, String> request = new HashMap<>(params);
        addPlayerInfo(request);
        plugin.send(this, event, request);
    }

    public static class Flags {
        private boolean started;
        private boolean paused;

        public boolean isStarted() {
            return started;
        }

        public boolean isPaused() {
            return paused;
        }
    }
}
