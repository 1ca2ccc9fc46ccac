/*
 * Sorts the given programs in place by start time on construction and looks up the program whose
 * range covers a time.
 */
package com.selvoro.video.player.plugin.container.epg

class ProgramSchedule (private val programs : Array<LiveProgram>) {
    /**
     * After sorting, this is the latest-starting program; it throws if the array is empty.
     */
    val lastProgram : LiveProgram
	get() = programs.last()

    val windowSeconds : Long = 300

    init {
	if(programs.size > 1)
	    programs.sortWith(ProgramStartComparator())
    }
    fun findProgramAt(l: Long): LiveProgram?
	= programs.find { it.validRange.contains(l) }

    class ProgramStartComparator : Comparator<LiveProgram> {
	override fun compare(o1: LiveProgram, o2: LiveProgram): Int = compareValues(o1.startTime, o2.startTime)
    }
}
