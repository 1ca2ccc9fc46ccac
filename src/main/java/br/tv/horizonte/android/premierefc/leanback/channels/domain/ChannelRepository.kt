/*
 * Storage contract for channels and their programs; addNewChannel returns the id that the program
 * methods take.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.domain

interface ChannelRepository {
    fun addNewChannel(channel: Channel): Long
    fun addProgramTo(channelId: Long, program: Program)
    fun addProgramsTo(channelId: Long, programs: Collection<Program>)
    fun getDefaultChannelId(): Long?
}
