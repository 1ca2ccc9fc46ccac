/*
 * Runnable base class that gives subclasses an executor and a main-thread poster.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base

abstract class Interactor (
    protected val executor: InteractorExecutor,
    protected val mainThread: MainThread
) : Runnable
