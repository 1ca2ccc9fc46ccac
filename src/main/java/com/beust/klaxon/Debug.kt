/*
 * Holds one global verbose switch, a read-only value set to false.
 */
package com.beust.klaxon

class Debug {
    companion object {
        val verbose = false
    }
}
