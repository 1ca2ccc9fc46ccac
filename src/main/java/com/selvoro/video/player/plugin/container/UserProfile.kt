/*
 * Parcelable pairing a required user id with an optional access token.
 */
package com.selvoro.video.player.plugin.container

import android.os.Parcel
import android.os.Parcelable
import com.selvoro.video.player.internal.readNullableString
import com.selvoro.video.player.internal.writeNullableString

class UserProfile(val userId: String) : Parcelable {

  var accessToken: String? = null

  /**
   * Reads userId first, matching writeToParcel; a null there throws via !!.
   */
  private constructor(source: Parcel) : this(source.readString()!!)

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(userId)
    dest.writeNullableString(accessToken)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UserProfile> = object : Parcelable.Creator<UserProfile> {
      // The token is read only after the constructor has consumed userId, which preserves the
      // written order.
      override fun createFromParcel(source: Parcel): UserProfile = UserProfile(source).apply {
        accessToken = source.readNullableString()
      }

      override fun newArray(size: Int): Array<UserProfile?> = arrayOfNulls(size)
    }
  }
}
