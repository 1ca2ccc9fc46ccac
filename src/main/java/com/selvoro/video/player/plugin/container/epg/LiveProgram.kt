/*
 * Parcelable entry for one live program, holding optional program and channel ids and names plus
 * its start and end times. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package com.selvoro.video.player.plugin.container.epg

import android.os.Parcel
import android.os.Parcelable
import com.selvoro.video.player.internal.readNullableInt
import com.selvoro.video.player.internal.readNullableString
import com.selvoro.video.player.internal.writeNullableInt
import com.selvoro.video.player.internal.writeNullableString

data class LiveProgram(
    val programId : Int?,
    val program : String?,
    val channelId : Int?,
    val channel : String?,
    val startTime : Long,
    val endTime : Long
) : Parcelable {

    constructor(parcel: Parcel) : this(
	parcel.readNullableInt(),
	parcel.readNullableString(),
	parcel.readNullableInt(),
	parcel.readNullableString(),
	parcel.readLong(),
	parcel.readLong()
    )

    /**
     * Half-open range: start 100 and end 160 give 100..159, so a time equal to endTime falls to
     * the next program.
     */
    val validRange: LongRange
	get() = startTime until endTime

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
	parcel.writeNullableInt(programId)
	parcel.writeNullableString(program)
	parcel.writeNullableInt(channelId)
	parcel.writeNullableString(channel)
	parcel.writeLong(startTime)
	parcel.writeLong(endTime)
    }

    companion object {
	@JvmField
	val CREATOR = object : Parcelable.Creator<LiveProgram> {
	    override fun createFromParcel(parcel: Parcel) = LiveProgram(parcel)

	    override fun newArray(size: Int) = arrayOfNulls<LiveProgram>(size)
	}
    }
}
