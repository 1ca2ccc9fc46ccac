package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials

/**
 * Main responsability for this protocol is to manage how custom GloboId login is
 * being displayed on Login View.
 *
 * Communication is 2 way between ViewController and its View.
 */
internal interface TvUserCredentialsView {
    /**
     * Ask the view to load any necessary components to inform the user the
     * login process is running.
     *
     * Usually within this function there is a [ProgressBar] being displayed.
     */
    fun showLoading()

    /**
     * Ask the view to hide any [ProgressBar] or anything else being displayed.
     */
    fun hideLoading()

    /**
     * When login fails because of invalid credentials or another reason this function should
     * be used to display any error.
     */
    fun displayErrorOnLogin(message: String)

    /**
     * Successfully login action. This function is used after successfully login.
     * Currently used by [TvUserCredentialsActivity] to finish itself.
     */
    fun displaySuccessOnLogin()

    /**
     * When user informs his email this function should be used to animate fragment transition to
     * ask user for its password.
     */
    fun showPasswordFragment()
}
