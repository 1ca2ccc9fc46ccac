/*
 * Provides one shared Logger that writes every message at verbose priority through the platform
 * Log.
 */
package br.com.quasara.android.subscriber_club_lib.core.utils

import android.util.Log

interface Logger {

  fun log(tag: String, message: String)

  companion object {

    private val instance: Logger = object : Logger {
      override fun log(tag: String, message: String) {
        Log.println(Log.VERBOSE, tag, message)
      }
    }

    fun getInstance(): Logger = instance
  }
}
