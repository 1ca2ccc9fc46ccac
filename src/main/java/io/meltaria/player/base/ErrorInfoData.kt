/*
 * Enumerates error-info keys, each holding its string form in value.
 */
package io.meltaria.player.base

enum class ErrorInfoData(val value: String) {
    EXCEPTION("exception")
}
