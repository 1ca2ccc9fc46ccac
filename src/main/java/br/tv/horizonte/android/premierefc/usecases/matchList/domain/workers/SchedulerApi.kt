/*
 * Base for schedulers that notify a Listener with the schedule id; the listener is held only
 * through a WeakReference, so subclasses see null once it is collected.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.domain.workers

import java.lang.ref.WeakReference

abstract class SchedulerApi {

    protected var listener: WeakReference<Listener>? = null

    fun setListener(listener: Listener) {
        this.listener = WeakReference(listener)
    }

    abstract fun startSchedule(id: String, delay: Long)
    abstract fun stopSchedule()

    interface Listener {
        fun onSchedulerExecute(id: String)
    }

}
