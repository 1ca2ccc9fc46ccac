/*
 * Parcel helpers that write a presence flag before an optional value, so a reader knows whether a
 * value follows. A missing string is read back as an empty string rather than null.
 */
package com.selvoro.video.player.internal

import android.os.Parcel

internal fun Parcel.readNonNullString() = this.readString() ?: ""

/**
 * Reads the flag first; the value is read only when the flag is 1, matching writeNullableInt.
 */
internal fun Parcel.readNullableInt() = if (this.readInt() == 1) this.readInt() else null

internal fun Parcel.readNullableString() = if (this.readInt() == 1) this.readString() else null

internal fun Parcel.writeNullableInt(value: Int?) {
    if (value == null) {
        writeInt(0)
    } else {
        writeInt(1)
        writeInt(value)
    }
}

internal fun Parcel.writeNullableString(value: String?) {
    if (value == null) {
        writeInt(0)
    } else {
        writeInt(1)
        writeString(value)
    }
}

/**
 * The presence flag here is written as a long, not an int.
 */
internal fun Parcel.writeNullableLong(value: Long?) {
    if (value == null) {
        writeLong(0)
    } else {
        writeLong(1)
        writeLong(value)
    }
}
