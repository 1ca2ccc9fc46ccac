/*
 * Saves a collection as one Java-serialized object in an app-private file named by path, and reads
 * it back with recover; each persist replaces the file's previous contents.
 */
package com.selvoro.horizonclient.storage

import android.content.Context
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class FileStorage<T> constructor(private val context: Context, private val path: String) :
    Storage<T> {
    @Throws(IOException::class)
    override fun persist(data: Collection<T>) {
        val stream = context.openFileOutput(path, Context.MODE_PRIVATE)
        val os = ObjectOutputStream(stream)
        os.writeObject(data)
        os.flush()
        os.close()
        stream.close()
    }

    @Throws(IOException::class, ClassNotFoundException::class, FileNotFoundException::class)
    override fun recover(): Collection<T> {
        // A missing file raises FileNotFoundException to the caller instead of returning an empty
        // collection.
        val recovered = context.openFileInput(path).use { stream ->
            ObjectInputStream(stream).use { input -> input.readObject() }
        }
        // The cast is unchecked for the element type, so a mismatch only surfaces when elements
        // are used.
        return recovered as Collection<T>
    }
}
