/*
 * Runs an Interactor; ThreadExecutor does this with a thread pool.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base

interface InteractorExecutor {

    fun run(interactor: Interactor)

}
