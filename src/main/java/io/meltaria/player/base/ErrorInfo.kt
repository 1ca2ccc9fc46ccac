/*
 * Parcelable error that carries a message, a code and an optional Bundle; the private Parcel
 * constructor reads the fields in the same order that writeToParcel writes them.
 */
package io.meltaria.player.base

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class ErrorInfo(
    val message: String,
    val code: Int,
    val extras: Bundle? = null
) : Parcelable {
    /**
     * A null string read back becomes empty, and an extras result that isn't a Bundle becomes
     * null.
     */
    private constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readInt(),
        readBundle(source) as? Bundle
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
        dest.writeInt(code)
        writeBundle(dest, extras)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorInfo> = object : Parcelable.Creator<ErrorInfo> {
            override fun createFromParcel(source: Parcel): ErrorInfo {
                return ErrorInfo(source)
            }

            // Array slots start as null, which Parcelable.Creator expects.
            override fun newArray(size: Int): Array<ErrorInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
