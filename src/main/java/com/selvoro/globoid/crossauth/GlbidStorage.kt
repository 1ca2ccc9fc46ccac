/*
 * Contract for a string-keyed store of string values that supports removal.
 */
package com.selvoro.globoid.crossauth

interface GlbidStorage {
    fun get(key: String): String?
    fun set(key: String, value: String)
    fun remove(key: String)
}
