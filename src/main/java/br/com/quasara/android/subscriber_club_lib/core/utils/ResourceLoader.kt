/*
 * Lets code without a Context resolve string resources: configure stores a weak reference to the
 * application context, and the single shared loader reads through it, returning null before
 * configure or once that context is gone.
 */
package br.com.quasara.android.subscriber_club_lib.core.utils

import android.annotation.SuppressLint
import android.content.Context

import java.lang.ref.WeakReference

interface ResourceLoader {

  fun string(id: Int): String?

  companion object {

    @SuppressLint("StaticFieldLeak")
    private var context: WeakReference<Context>? = null

    private val instance: ResourceLoader = object : ResourceLoader {
        override fun string(id: Int): String? = context?.get()?.getString(id)
    }

    fun configure(context: Context) {
      this.context = WeakReference(context.applicationContext)
    }

    fun getInstance(): ResourceLoader = instance
  }
}
