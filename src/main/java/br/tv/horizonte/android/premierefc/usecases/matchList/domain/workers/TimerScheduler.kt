/*
 * Implements SchedulerApi with java.util.Timer: startSchedule notifies the listener after delay,
 * then every periodToReloadData milliseconds until stopSchedule cancels the timer.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.domain.workers

import java.util.Timer
import java.util.TimerTask

import org.jetbrains.anko.doAsync

class TimerScheduler(private val periodToReloadData: Long) : SchedulerApi() {

    private var timer: Timer? = null


    override fun startSchedule(id: String, delay: Long) {

        // Cancelling first means a restart replaces the running schedule instead of adding a
        // second timer.
        timer?.cancel()

        timer = Timer(id, false)

        timer?.schedule(object : TimerTask() {
            override fun run() {
                doAsync {
                    listener?.get()?.onSchedulerExecute(id)
                }
            }
        }, delay, periodToReloadData)

    }

    override fun stopSchedule() {
        timer?.cancel()
        timer?.purge()
        timer = null
    }
}
