/*
 * Keeps channels and their programs in an in-memory set that mirrors the Android TV provider and
 * is saved to SharedPreferences as JSON. Each add first writes through AndroidChannelRepository,
 * so the item already carries its provider id. It then updates the set and rewrites the whole set.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import br.tv.horizonte.android.premierefc.leanback.channels.domain.Channel
import br.tv.horizonte.android.premierefc.leanback.channels.domain.ChannelRepository
import br.tv.horizonte.android.premierefc.leanback.channels.domain.Program
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class LocalChannelRepository(
    applicationContext: Context,
    private val androidChannelRepository: AndroidChannelRepository
) : ChannelRepository {
    private enum class Keys { CHANNEL_REPOSITORY, CHANNELS }

    private val gson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(Uri::class.java, UriAdapter())
            .create()
    }

    private val channelListType: Type = object : TypeToken<Set<Channel>>() {}.type

    /**
     * This is lazy because loading reads sharedPreferences, which is declared below and would
     * still be null at this point in declaration order.
     */
    private val channels: MutableSet<Channel> by lazy {
        loadStoredChannels()
    }

    private val sharedPreferences: SharedPreferences =
        applicationContext.getSharedPreferences(Keys.CHANNEL_REPOSITORY.name, Context.MODE_PRIVATE)

    /**
     * Returns null when no channel is marked default, including before any channel has been added.
     */
    override fun getDefaultChannelId(): Long? {
        return channels.firstOrNull { it.isDefault }?.id
    }

    override fun addNewChannel(channel: Channel) : Long {
        val channelExternal = androidChannelRepository.addChannel(channel)

        channels.add(channel)

        saveChannels()

        return channelExternal.id
    }

    override fun addProgramTo(channelId: Long, program: Program) {
        // Does nothing if no channel has this id. Unlike addProgramsTo, it does not skip a program
        // whose internalId the channel already holds, and it saves after each program.
        channels.firstOrNull { it.id == channelId }?.let { channel ->
            val programWithExternalId = androidChannelRepository.addProgramToChannel(channelId, program)

            channel.addProgram(programWithExternalId)

            saveChannels()
        }
    }

    /**
     * Saved once after every program is inserted, not once per program. A program whose
     * internalId the channel already holds is not added again.
     */
    override fun addProgramsTo(channelId: Long, programs: Collection<Program>) {
        // The filter runs over the whole collection before any insert, so two programs with the
        // same internalId in one call both pass it.
        channels.firstOrNull { it.id == channelId }?.let { channel ->
            programs.filter { program -> channel.programs.none { it.internalId == program.internalId } }.forEach { program ->
                val programWithExternalId = androidChannelRepository.addProgramToChannel(channelId, program)

                channel.addProgram(programWithExternalId)
            }

            saveChannels()
        }
    }

    /**
     * Returns an empty set when nothing is stored or Gson yields null. Malformed JSON throws from
     * Gson on the first access to channels.
     */
    private fun loadStoredChannels() : MutableSet<Channel> {
        val stored = sharedPreferences.getString(Keys.CHANNELS.name, null)

        var result = stored?.let {
            return@let gson.fromJson<MutableSet<Channel>?>(it, channelListType)
        }

        if (result == null) {
            result = mutableSetOf()
        }

        return result
    }

    private fun saveChannels() {
        val channelsJson = gson.toJson(channels, channelListType)

        sharedPreferences.edit().putString(Keys.CHANNELS.name, channelsJson).apply()
    }
}
