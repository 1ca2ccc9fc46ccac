/*
 * Holds a user id and an optional product, and writes both to a Parcel so they can be passed
 * between Android components.
 */
package com.selvoro.video.player.internal

import android.os.Parcel
import android.os.Parcelable

internal data class UserInfo(private val userId: String, private val product: String?): Parcelable {

    fun getProduct() = product

    /**
     * The write order, userId then product, must match the read order in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(userId)
        out.writeString(product)
    }

    override fun describeContents() = 0

    companion object CREATOR: Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(userId = parcel.readString(), product = parcel.readString())
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }

    }
}
