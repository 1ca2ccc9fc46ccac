/*
 * Holds one cuepoint and writes it to and reads it from a Parcel, so it can travel inside event
 * bundles.
 */
package com.selvoro.video.player.plugin.container

import android.os.Parcel
import android.os.Parcelable

/**
 * time is in milliseconds, as CuepointPlugin divides it by 1000.
 */
data class Cuepoint(
    val type: String,
    val title: String?,
    val description: String? = null,
    val time: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeInt(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Cuepoint> {
        override fun createFromParcel(parcel: Parcel): Cuepoint {
            // Fields are read back in the order they were written. type is asserted non-null, so a
            // parcel holding a null type throws here.
            return Cuepoint(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Cuepoint?> {
            return arrayOfNulls(size)
        }
    }
}
