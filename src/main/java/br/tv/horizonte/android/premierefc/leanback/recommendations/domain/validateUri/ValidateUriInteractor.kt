/*
 * Checks a URI on the executor and reports the outcome on the main thread. validate() stores the
 * URI and callback in fields, then schedules this interactor. Its run() asks the
 * UriValidationService and posts exactly one callback.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.validateUri

import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.Interactor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.InteractorExecutor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.MainThread

class ValidateUriInteractor(executor: InteractorExecutor,
                            mainThread: MainThread,
                            private val uriValidator: UriValidationService
) : Interactor(executor, mainThread) {
	private var callback: ValidateUriCallback? = null
	private lateinit var uri: String

	fun validate(uri: String, callback: ValidateUriCallback) {
		this.callback = callback
		this.uri = uri

		executor.run(this)
	}

	override fun run() {
		val isValid = uriValidator.isValid(uri)

		// Posting keeps callbacks on the main thread. When the callback is null, the posted lambda
		// does nothing.
		if (isValid) mainThread.post({callback?.onValidUri(uri)})
		else mainThread.post({callback?.onInvalidUri(uri)})
	}
}
