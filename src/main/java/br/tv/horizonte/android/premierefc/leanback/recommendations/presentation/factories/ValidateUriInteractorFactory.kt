/*
 * Builds a ValidateUriInteractor from ThreadExecutor, UIThread and a new UriValidator.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.factories

import br.tv.horizonte.android.premierefc.leanback.recommendations.data.UriValidator
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.ThreadExecutor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.validateUri.ValidateUriInteractor
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.widgets.UIThread

object ValidateUriInteractorFactory {
  /**
   * Each call returns a separate interactor with its own UriValidator. The UIThread passed here
   * posts any runnable it is given to the main looper.
   */
  fun create() = ValidateUriInteractor(
          ThreadExecutor,
          UIThread,
          UriValidator()
  )
}
