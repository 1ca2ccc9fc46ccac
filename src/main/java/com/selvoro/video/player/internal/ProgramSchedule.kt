/*
 * Keeps live programs ordered by start time and finds the program whose time range contains a
 * given position.
 */
package com.selvoro.video.player.internal

class ProgramSchedule(private val programs: Array<LiveProgram>) {

    private val interval = 60L * 5

    init {
        if (programs.size > 1) {
            // Sorts the caller's array in place, so the first match in findProgramAt is the
            // earliest-starting program.
            programs.sortWith(ProgramComparator())
        }
    }

    fun getInterval() = this.interval

    fun findProgramAt(currentPositionInMillis: Long): LiveProgram? = programs.find {
        val programTimeRange = it.timeRange
        val programStartTime = programTimeRange.first
        // Both ends are inclusive: a position equal to the range's first or last value matches.
        currentPositionInMillis <= programTimeRange.last && programStartTime <= currentPositionInMillis
    }

    /**
     * Throws NoSuchElementException when the array is empty.
     */
    fun getLastProgram(): LiveProgram = programs.last()

    class ProgramComparator : Comparator<LiveProgram> {
        override fun compare(o1: LiveProgram, o2: LiveProgram): Int = compareValues(o1.startTime, o2.startTime)
    }
}
