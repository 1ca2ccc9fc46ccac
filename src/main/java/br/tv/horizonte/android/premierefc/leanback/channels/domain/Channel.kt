/*
 * Describes a channel and owns its program list, and keeps each added program's channelId in step
 * with the channel's id.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.domain

import android.net.Uri

data class Channel(
        var id: Long = -1,
        var name: String,
        var logoUri: Uri? = null,
        var logoResourceId: Int? = null,
        var isDefault: Boolean = false,
        val uri: Uri,
        val programs: MutableList<Program> = mutableListOf()
) {
    /**
     * Copies the channel's current id onto the program, which is -1 until the id is set.
     */
    fun addProgram(program: Program) {
        program.channelId = id
        programs.add(program)
    }

    fun addPrograms(programs: Collection<Program>) {
        programs.forEach { it.channelId = id }
        this.programs.addAll(programs)
    }
}
