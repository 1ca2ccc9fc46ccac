/*
 * Parcelable holder for four nullable session strings: token, device id, session id and platform.
 * They are written and read in the same fixed order.
 */
package com.selvoro.video.player.plugin.container

import android.os.Parcel
import android.os.Parcelable
import com.selvoro.video.player.internal.readNullableString
import com.selvoro.video.player.internal.writeNullableString

class SessionInfo : Parcelable {
  var token: String? = null

  private fun readFromParcel(parcel: Parcel): SessionInfo {
    // Read order must mirror writeToParcel exactly; swapping two lines would silently exchange
    // those fields.
    token = parcel.readNullableString()
    deviceId = parcel.readNullableString()
    sessionId = parcel.readNullableString()
    platform = parcel.readNullableString()
    return this
  }

  var sessionId: String? = null
  var deviceId: String? = null
  var platform: String? = null

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeNullableString(token)
    dest.writeNullableString(deviceId)
    dest.writeNullableString(sessionId)
    dest.writeNullableString(platform)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SessionInfo> =
        object : Parcelable.Creator<SessionInfo> {
          // Creates an empty instance and fills it from the parcel, returning that same object.
          override fun createFromParcel(source: Parcel) = SessionInfo().readFromParcel(source)

          override fun newArray(size: Int): Array<SessionInfo?> = arrayOfNulls(size)
        }
  }
}
