/*
 * Keeps strings in memory with a time limit, storing each entry's expiry time as a second entry
 * under the key plus "expiration"; delete removes both entries.
 */
package com.selvoro.globoid.crossauth

class Cache(private val expirationInMilliseconds: Long) {
    private val cacheMap = hashMapOf<String, String>()

    fun set(key: String, value: String) {
        val expiration = System.currentTimeMillis() + expirationInMilliseconds
        cacheMap.put(key, value)
        cacheMap.put("${key}expiration", expiration.toString())
    }

    fun get(key: String): String? {
        val expirationTime = cacheMap["${key}expiration"]?.let { it.toLong() }
        val currentTime = System.currentTimeMillis()

        expirationTime?.let {
            // The bound is inclusive: with a 1000 ms limit, a value set at 5000 is returned
            // through 6000 and gives null at 6001.
            if (it >= currentTime) {
                return cacheMap[key]
            } else {
                return null
            }
        }

        return null
    }

    fun delete(key: String) {
        cacheMap.remove(key)
        cacheMap.remove("${key}expiration")
    }
}
