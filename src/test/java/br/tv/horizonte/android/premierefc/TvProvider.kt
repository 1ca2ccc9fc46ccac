package br.tv.horizonte.android.premierefc

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/**
 * The TV's provider of android.media.tv.TvContract, which Robolectric lacks (the TV's part, not
 * the app's): channels, preview programs and Watch Next programs kept in memory as the app writes
 * them (from any thread), one table per first path segment, rows looked up by id or by a
 * "column = ?" selection.
 */
class TvProvider : ContentProvider() {

    private val tables = mutableMapOf<String, MutableList<ContentValues>>()
    private var nextId = 1L

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values).apply { put("_id", nextId++) }
        tables.getOrPut(uri.pathSegments[0]) { mutableListOf() } += row
        return ContentUris.withAppendedId(uri, row.getAsLong("_id"))
    }

    @Synchronized
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val found = rows(uri, selection, args)
        val columns = projection ?: found.flatMap { it.keySet() }.distinct().toTypedArray()
        return MatrixCursor(columns).apply { found.forEach { row -> addRow(columns.map { row.get(it) }) } }
    }

    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) =
        rows(uri, selection, args).onEach { it.putAll(values) }.size

    @Synchronized
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val found = rows(uri, selection, args)
        tables[uri.pathSegments[0]]?.removeAll { row -> found.any { it === row } }
        return found.size
    }

    private fun rows(uri: Uri, selection: String?, args: Array<out String>?): List<ContentValues> {
        val id = uri.pathSegments.getOrNull(1)?.toLongOrNull()
        val column = selection?.substringBefore('=')?.trim()
        return tables[uri.pathSegments[0]].orEmpty()
            .filter { (id == null || it.getAsLong("_id") == id) && (column == null || it.getAsString(column) == args?.get(0)) }
    }
}
