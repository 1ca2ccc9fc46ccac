/*
 * Answers search queries by taking the first selection argument as the search term, asking
 * VODApiClient for matching media, and wrapping the results in a SearchCursor. Insert, update,
 * delete and getType all throw UnsupportedOperationException.
 */
package br.tv.horizonte.android.premierefc.leanback.globalsearch

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.util.Log

import br.tv.horizonte.android.premierefc.commons.api.vod.VODApiClient

import com.crashlytics.android.Crashlytics

import java.io.IOException

class VideoProvider : ContentProvider() {

    companion object {
        const val TAG = "VideoProvider"
    }

    /**
     * Created on the first query rather than in onCreate, which only returns true.
     */
    private val clientVod: VODApiClient by lazy { VODApiClient() }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
            uri: Uri,
            projection: Array<out String>?,
            selection: String?,
            selectionArgs: Array<out String>?,
            sortOrder: String?): Cursor? {

        try {
            // With no selection arguments or an empty array, the let blocks are skipped and query
            // returns null.
            selectionArgs?.firstOrNull()?.let {
                clientVod.searchMedia(it)?.let {
                    it.results?.let {
                        return SearchCursor().loadMedia(it)
                    }
                    // A response without a results list yields null rather than an empty cursor.
                    return null
                }
            }
        } catch (e: IOException) {
            // An IOException is logged to Crashlytics and the query returns null; other exceptions
            // propagate to the caller.
            Crashlytics.log(Log.ERROR, TAG, e.message)
        }
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()

    override fun getType(uri: Uri): String? = throw UnsupportedOperationException()

}
