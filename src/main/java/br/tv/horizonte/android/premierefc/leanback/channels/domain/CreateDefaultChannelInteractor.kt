/*
 * Creates the default channel when the repository reports none, works through the executor, and
 * reports back on the main thread. create saves the callback and hands this interactor to the
 * executor, which is expected to call run. run asks the repository for a default channel id. Only
 * when that id is null does it insert a new default channel and then one program tied to the
 * returned id. The callback is kept in a field, so a second create before run executes replaces
 * the first callback.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.domain

import android.net.Uri

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.Interactor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.InteractorExecutor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.MainThread

import tv.com.selvoro.commons.utils.string

class CreateDefaultChannelInteractor(
        executor: InteractorExecutor,
        mainThread: MainThread,
        private val channelRepository: ChannelRepository
) : Interactor(executor, mainThread) {

    private var callback: CreateDefaultChannelCallback? = null

    fun create(callback: CreateDefaultChannelCallback) {
        this.callback = callback
        executor.run(this)
    }

    override fun run() {
        if (!wasDefaultChannelCreated()) {
            createDefaultChannel()
        }
        // Posted on both paths, so callers hear back even when nothing was created; a null
        // callback is skipped.
        mainThread.post {
            callback?.onSuccess()
        }
    }

    private fun createDefaultChannel() {
        val channelUri = Uri.Builder()
                .scheme("premiere")
                .authority("br.tv.horizonte.android.premierefc")
                .appendPath("main")
                .build()
        val channel = Channel(
                name = string(R.string.app_name),
                logoResourceId = R.mipmap.ic_launcher,
                isDefault = true,
                uri = channelUri
        )
        // The program is linked to the id the repository returns, not to the channel object's id
        // field.
        val channelId = channelRepository.addNewChannel(channel)
        val program = createDefaultChannelProgram(channelId)
        channelRepository.addProgramTo(channelId, program)
    }

    /**
     * Any non-null default channel id counts as already created.
     */
    private fun wasDefaultChannelCreated(): Boolean = channelRepository.getDefaultChannelId() != null

    companion object {
        /**
         * Builds the single program added with a new default channel: paid, of type CHANNEL, and
         * pointing at its own content uri.
         */
        private fun createDefaultChannelProgram(channelId: Long): Program {
            val contentUri = Uri.Builder()
                    .scheme("premiere")
                    .authority("br.tv.horizonte.android.premierefc")
                    .appendPath("simulcast")
                    .build()
            val program = Program(
                    channelId = channelId,
                    title = "Canal 24h",
                    type = Program.Type.CHANNEL,
                    posterArtUri = Uri.parse(defaultProgramImageUrl),
                    availability = Program.Availability.PAID_CONTENT,
                    uri = contentUri
            )
            return program
        }

        val defaultProgramImageUrl: String
            get() = "https://cdn.example/images/channel-24h.png"
    }
}
