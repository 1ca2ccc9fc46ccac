/*
 * Screen contract the edit-profile interactor drives: toggles loading, then receives the final
 * result.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile

internal interface EditProfileView {
    fun showLoading()
    fun hideLoading()
    fun finishFlow(result: EditProfileResult, error: Throwable?)

}
