/*
 * Moves a Bundle through a Parcel; reading uses ErrorInfo's class loader for any stored
 * Parcelables.
 */
package io.meltaria.player.base

import android.os.Bundle
import android.os.Parcel

internal fun readBundle(source: Parcel): Bundle? = source.readBundle(ErrorInfo::class.java.classLoader)

internal fun writeBundle(dest: Parcel, bundle: Bundle?) = dest.writeBundle(bundle)
