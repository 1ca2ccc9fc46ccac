/*
 * Creates a new LocalChannelRepository on each call, giving it the application's shared instance
 * both directly and wrapped in a new AndroidChannelRepository;
 * CreateDefaultChannelInteractorFactory relies on it.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.presentation.factories

import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.leanback.channels.data.AndroidChannelRepository
import br.tv.horizonte.android.premierefc.leanback.channels.data.LocalChannelRepository

internal object LocalChannelRepositoryFactory {

    fun create(): LocalChannelRepository {
        return LocalChannelRepository(
                PremiereApplication.sharedInstance,
                AndroidChannelRepository(PremiereApplication.sharedInstance))
    }
}
