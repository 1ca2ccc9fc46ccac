/*
 * Writes a collection of items out and reads a collection back.
 */
package com.selvoro.horizonclient.storage

interface Storage<T> {
    fun persist(data: Collection<T>)
    fun recover(): Collection<T>
}
