/*
 * Describes a live program on a channel with its start and end times, and lets it be written to
 * and rebuilt from a Parcel.
 */
package com.selvoro.video.player.internal

import android.os.Parcel
import android.os.Parcelable

data class LiveProgram(
    val programId: Int?,
    val program: String?,
    val channelId: Int?,
    val channel: String?,
    val startTime: Long,
    val endTime: Long
) : Parcelable {
    /**
     * The range is half-open, so 100 until 200 covers 100..199 and excludes endTime. An endTime at
     * or below startTime gives an empty range.
     */
    val timeRange get() = startTime until endTime

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other swaps field values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readNullableInt(),
        parcel.readNullableString(),
        parcel.readNullableInt(),
        parcel.readNullableString(),
        parcel.readLong(),
        parcel.readLong()
    )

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
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<LiveProgram> {
            override fun createFromParcel(parcel: Parcel): LiveProgram = LiveProgram(parcel)
            override fun newArray(size: Int): Array<LiveProgram?> = arrayOfNulls(size)
        }
    }
}
