/*
 * Describes one playable source with its URL, delivery details, expiry, token and DAI flags, and
 * lets it cross Android Parcel boundaries. Parcel values are read by position, so writeToParcel
 * and createFromParcel must keep the same field order. url and isDaiError are the only mutable
 * fields.
 */
package com.selvoro.video.player.internal

import android.os.Parcel
import android.os.Parcelable

data class Resource(
        var url: String? = null,
        val cdn: String? = null,
        val pop: String? = null,
        val expirationTime: Long = Long.MIN_VALUE,
        val daiAssetKey: String? = null,
        val token: String? = null,
        val isDai: Boolean = false,
        var isDaiError: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(cdn)
        parcel.writeString(pop)
        parcel.writeLong(expirationTime)
        parcel.writeString(daiAssetKey)
        parcel.writeString(token)
        // Booleans travel as ints: true is written as 1 and false as 0, and any nonzero value
        // reads back as true.
        parcel.writeInt(if (isDai) 1 else 0)
        parcel.writeInt(if (isDaiError) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Resource> {
        override fun createFromParcel(parcel: Parcel): Resource {
            // Arguments follow constructor order, matching the write order above. For example, the
            // fourth read is expirationTime, written with writeLong.
            return Resource(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
            )
        }

        /**
         * Returns an array of the requested size filled with nulls.
         */
        override fun newArray(size: Int): Array<Resource?> {
            return arrayOfNulls(size)
        }
    }
}
