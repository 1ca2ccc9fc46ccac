package br.tv.horizonte.android.premierefc.usecases.sales.authenticateExistingUser.login

/**
 * Screen operations the interactor calls to show loading, errors and a successful login.
 */
interface LoginUserWithPasswordView {
    fun displaySuccessOnLogin()
    fun displayPasswordError(error: String)
    fun showLoading()
    fun hideLoading()
}
