/*
 * Implements MainThread by posting each runnable to a Handler bound to the main looper, so it runs
 * on the UI thread.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.widgets

import android.os.Handler
import android.os.Looper

import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.MainThread

object UIThread : MainThread {
  private val handler: Handler = Handler(Looper.getMainLooper())

  override fun post(runnable: Runnable) {
    handler.post(runnable)
  }
}
