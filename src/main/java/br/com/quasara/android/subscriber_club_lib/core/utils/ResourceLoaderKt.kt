/*
 * Top-level string lookup that returns defaultValue whenever the shared ResourceLoader yields
 * null.
 */
@file:JvmName("ResourceLoaderKt")

package br.com.quasara.android.subscriber_club_lib.core.utils

import androidx.annotation.StringRes

fun string(@StringRes resId: Int, defaultValue: String = ""): String = ResourceLoader.getInstance().string(resId) ?: defaultValue
