/*
 * Keeps GlbidStorage entries only in an in-memory HashMap, so they are lost with the instance; set
 * overwrites any existing key.
 */
package com.selvoro.globoid.crossauth

class StaticGlbidStorage : GlbidStorage {

    val hashMap: HashMap<String, String> = HashMap()

    override fun get(key: String): String? {
        return hashMap[key]
    }

    override fun set(key: String, value: String) {
        hashMap[key] = value
    }

    override fun remove(key: String) {
        hashMap.remove(key)
    }


}
