/*
 * Persists one value of type T as a Java-serialized object in a private app file, running every
 * save, load and delete on the IO dispatcher.
 */
package com.selvoro.video.player.internal

import android.content.Context
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FileObjectStore<T>(
    val context: Context,
    private val fileName: String,
) : ObjectStore<T> {
    override suspend fun save(data: T) {
        withContext(Dispatchers.IO) {
            // MODE_PRIVATE truncates any existing file, so each save replaces the previous value.
            ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))
                .use { it.writeUnshared(data) }
        }
    }

    override suspend fun load(): T? {
        return withContext(Dispatchers.IO) {
            try {
                @Suppress("UNCHECKED_CAST")
                val loaded: T? = ObjectInputStream(context.openFileInput(fileName))
                    .use { it.readUnshared() } as T?
                loaded
            } catch (e: Exception) {
                // A missing file or unreadable stream gives null instead of throwing, so callers
                // cannot tell absence from corruption.
                null
            }
        }
    }

    override suspend fun delete(): Boolean {
        return withContext(Dispatchers.IO) {
            context.deleteFile(fileName)
        }
    }
}
