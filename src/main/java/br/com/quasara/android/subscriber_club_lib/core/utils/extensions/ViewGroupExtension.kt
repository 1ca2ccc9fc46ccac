/*
 * Inflates a layout using this group for layout params, attaching it only when attachToRoot is
 * true, which defaults to false.
 */
package br.com.quasara.android.subscriber_club_lib.core.utils.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
  return LayoutInflater.from(this.context).inflate(layoutRes, this, attachToRoot)
}
