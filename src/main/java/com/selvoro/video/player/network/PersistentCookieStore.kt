/*
 * Reads go straight to the wrapped store through delegation. Only add, remove and removeAll are
 * overridden, and each one saves the whole store as a JSON array of uri and cookie pairs after the
 * change. Instances come from Factory, because the constructor is private.
 */
package com.selvoro.video.player.network

import com.selvoro.video.player.cookies.CookieStorage
import com.selvoro.video.player.view.fromJson
import com.selvoro.video.player.view.toJson
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import org.json.JSONArray
import org.json.JSONObject

/**
 * An in-memory cookie store whose cookies are saved to storage on every change and put back when
 * it is created, so they outlive the process.
 */
class PersistentCookieStore private constructor(
    private val store: CookieStore,
    private val storage: CookieStorage
) : CookieStore by store {

    class Factory {
        fun create(store: CookieStore, storage: CookieStorage) = PersistentCookieStore(store, storage)
    }

    companion object {
        @JvmField
        val factory = Factory()

        private const val URI_KEY = "uri"
        private const val COOKIE_KEY = "cookie"
    }

    init {
        storage.getCookies(object : CookieStorage.StringCallback() {
            override fun onResult(value: String?) {
                // A null saved value leaves the store unchanged.
                value?.let { restore(it) }
            }
        })
    }

    override fun add(uri: URI?, cookie: HttpCookie) {
        store.add(uri, cookie)
        save()
    }

    /**
     * Saves even when nothing was removed and remove returns false.
     */
    override fun remove(uri: URI?, cookie: HttpCookie): Boolean = store.remove(uri, cookie).also { save() }

    override fun removeAll(): Boolean = store.removeAll().also { save() }

    /**
     * Adds to the wrapped store rather than through the overridden add, so restoring saves nothing
     * back.
     */
    private fun restore(saved: String) {
        val entries = JSONArray(saved)
        for (index in 0 until entries.length()) {
            val entry = entries.getJSONObject(index)
            store.add(URI(entry.getString(URI_KEY)), fromJson(entry.getString(COOKIE_KEY)))
        }
    }

    /**
     * Writes one entry per cookie per URI, so two cookies under one URI give two entries.
     */
    private fun save() {
        val entries = JSONArray()
        store.urIs.forEach { uri ->
            store.get(uri).forEach { cookie ->
                entries.put(JSONObject().put(URI_KEY, uri.toString()).put(COOKIE_KEY, cookie.toJson()))
            }
        }
        // Completion is ignored, and nothing here waits for the write.
        storage.saveCookies(entries.toString(), object : CookieStorage.CompletionCallback() {
            override fun onComplete() {}
        })
    }
}
