/*
 * Logging contract taking a tag on each call; error and warning accept an optional throwable.
 */
package com.selvoro.horizonclient.Log

interface Logger {
    fun info(tag: String, message:String)
    fun error(tag: String, message:String, error: Throwable? = null)
    fun debug(tag: String, message:String)
    fun warning(tag: String, message:String, error: Throwable? = null)
}
