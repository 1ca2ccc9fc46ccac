/*
 * Shared singleton that runs interactors and other runnables on one thread pool. Because the
 * LinkedBlockingQueue is unbounded, ThreadPoolExecutor keeps at most three threads and queues any
 * extra tasks.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base

import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

private const val CORE_POOL_SIZE = 3
private const val MAX_POOL_SIZE = 5
private const val KEEP_ALIVE_TIME = 1

object ThreadExecutor : InteractorExecutor {

    private val TIME_UNIT = TimeUnit.SECONDS

    private val WORK_QUEUE = LinkedBlockingQueue<Runnable>()

    private val threadPoolExecutor = ThreadPoolExecutor(
        CORE_POOL_SIZE,
        MAX_POOL_SIZE,
        KEEP_ALIVE_TIME.toLong(),
        TIME_UNIT,
        WORK_QUEUE
    )

    override fun run(interactor: Interactor) {
        threadPoolExecutor.submit(interactor)
    }

    /**
     * Unlike run, this returns the Future, so callers can wait on the task or cancel it.
     */
    fun runOnBackground(runnable: Runnable): Future<*> = threadPoolExecutor.submit(runnable)
}
