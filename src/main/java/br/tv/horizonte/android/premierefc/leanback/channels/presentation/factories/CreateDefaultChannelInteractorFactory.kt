/*
 * Builds a new CreateDefaultChannelInteractor on each call, wiring it to the ThreadExecutor and
 * UIThread objects and to a new LocalChannelRepository; DefaultChannelJobService calls it on every
 * job start.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.presentation.factories

import br.tv.horizonte.android.premierefc.leanback.channels.domain.CreateDefaultChannelInteractor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.ThreadExecutor
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.widgets.UIThread

internal object CreateDefaultChannelInteractorFactory {

    fun create(): CreateDefaultChannelInteractor {
        return CreateDefaultChannelInteractor(ThreadExecutor, UIThread, LocalChannelRepositoryFactory.create())
    }
}
