/*
 * Loads a URL into the view with Glide, showing the loading badge meanwhile and applying no
 * transformation.
 */
package br.com.quasara.android.subscriber_club_lib.core.utils.extensions

import android.widget.ImageView

import br.com.quasara.android.subscriber_club_lib.R

import com.bumptech.glide.Glide

fun ImageView.loadUrl(url: String?) {
  Glide.with(this.context)
    .load(url)
    .placeholder(R.drawable.badge_loading)
    .dontTransform()
    .into(this)
}
