/*
 * Takes a Runnable through post; each Interactor keeps one as mainThread.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base

interface MainThread {

    fun post(runnable: Runnable)

}
