/*
 * Exposes a list of search results as a read-only Cursor using SearchManager suggestion column
 * names. loadMedia flattens each result into a string map keyed by column name and row index.
 * getString looks up the cell at the cursor's current position, so loadMedia must run before the
 * cursor is read. The numeric getters return zero and isNull is always false, so every value is
 * read as a string.
 */
package br.tv.horizonte.android.premierefc.leanback.globalsearch

import android.app.SearchManager
import android.database.AbstractCursor
import android.database.Cursor
import android.provider.BaseColumns

import br.tv.horizonte.android.premierefc.commons.api.vod.SearchResultMedia
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessageMapper

internal class SearchCursor : AbstractCursor() {

    companion object {
        val MEDIA_BASE_ID = BaseColumns._ID

        const val MEDIA_TITLE_COLUMN = SearchManager.SUGGEST_COLUMN_TEXT_1
        const val MEDIA_IMAGE_COLUMN = SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE
        const val MEDIA_VIDEO_DURATION = SearchManager.SUGGEST_COLUMN_DURATION
        const val MEDIA_YEAR = SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR
        const val MEDIA_VIDEO_TYPE = SearchManager.SUGGEST_COLUMN_CONTENT_TYPE
        const val MEDIA_VIDEO_ID = SearchManager.SUGGEST_COLUMN_INTENT_DATA
        const val MEDIA_VIDEO_IS_SUBSCRIBER = SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
    }

    /**
     * Flat store of every cell; a key that is absent reads back as an empty string in getString.
     */
    private val data = HashMap<String, String>()

    /**
     * Only its size is read afterwards, by getCount; it stays null, and the count stays zero,
     * until loadMedia runs.
     */
    private var searchResultMediaList: List<SearchResultMedia>? = null

    /**
     * The order here defines the column indexes callers pass to getString; for example, index 0 is
     * the title and index 5 is the video id.
     */
    private val cols = arrayOf(
            MEDIA_TITLE_COLUMN,
            MEDIA_IMAGE_COLUMN,
            MEDIA_VIDEO_DURATION,
            MEDIA_YEAR,
            MEDIA_VIDEO_TYPE,
            MEDIA_VIDEO_ID,
            MEDIA_VIDEO_IS_SUBSCRIBER)

    fun loadMedia(searchResultMediaList: List<SearchResultMedia>) : Cursor {
        this.searchResultMediaList = searchResultMediaList
        // Clearing first drops cells left by a previous, possibly longer list, so reloading leaves
        // no stale rows.
        data.clear()
        for ((index, searchResultMedia) in searchResultMediaList.withIndex()) {
            data[keyForColumn(MEDIA_TITLE_COLUMN, index)] = searchResultMedia.title
            data[keyForColumn(MEDIA_IMAGE_COLUMN, index)] = mountThumbUrl(searchResultMedia)
            data[keyForColumn(MEDIA_YEAR, index)] = "2018"
            data[keyForColumn(MEDIA_VIDEO_TYPE, index)] = "video/mp4"
            data[keyForColumn(MEDIA_VIDEO_ID, index)] = searchResultMedia.id.toString()
            data[keyForColumn(MEDIA_VIDEO_IS_SUBSCRIBER, index)] = MediaMessageMapper.mapSearchResultMedia(searchResultMedia).serialized()
        }
        return this
    }

    private fun mountThumbUrl(searchResultMedia: SearchResultMedia): String {
        return "https://s02.video.thumbs.example/x720/${searchResultMedia.id}.jpg"
    }

    /**
     * Maps a column index to the key for the row at the cursor's current position; for example,
     * index 0 at position 2 gives the title column name followed by ".2".
     */
    private fun keyForColumn(column: Int) : String {
        return keyForColumn(cols[column], position)
    }

    // Values are stored per cell under "<column>.<row>"
    private fun keyForColumn(column: String, media: Int) : String {
        return "$column.$media"
    }

    override fun getCount() : Int {
        searchResultMediaList?.let {
            return it.size
        }
        return 0
    }

    override fun getColumnNames(): Array<String> {
        return cols
    }

    override fun getString(column: Int) : String {
        return data[keyForColumn(column)] ?: ""
    }

    override fun getShort(column: Int) : Short {
        return 0
    }

    override fun getInt(column: Int) : Int {
        return 0
    }

    override fun getLong(column: Int) : Long {
        return 0
    }

    override fun getFloat(column: Int) : Float {
        return 0f
    }

    override fun getDouble(column: Int) : Double {
        return 0.0
    }

    override fun isNull(column: Int) = false
}
