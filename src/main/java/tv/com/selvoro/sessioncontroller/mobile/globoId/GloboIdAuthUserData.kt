/*
 * Converts GloboID users to session users, either at once from the manager's loggedUser or through
 * an update request that needs an Activity. The Activity is held weakly, and without it the
 * request falls back to the immediate value. Subclasses reuse the manager, the reference and the
 * factory.
 */
package tv.com.selvoro.sessioncontroller.mobile.globoId

import android.app.Activity

import com.selvoro.globoidsdk.GloboIDManager
import com.selvoro.globoidsdk.model.GloboUser

import java.lang.ref.WeakReference

import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.mobile.useCases.userData.makeSessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory

internal open class GloboIdAuthUserData(
    protected val globoId: GloboIDManager,
    activity: Activity?
) : GloboIdAuthUserDataProtocol {

    /**
     * Null when no Activity was passed, and get() also turns null once the Activity is garbage
     * collected.
     */
    protected val activity: WeakReference<Activity>? = activity?.let { WeakReference(it) }
    /**
     * One factory per instance, handed to makeSessionUser for each conversion.
     */
    protected val factory: UserDataModelFactory = UserDataModelFactory()

    /**
     * Returns current logged user
     *
     * @return current user, nullable
     */
    override val loggedUser: SessionUser?
        get() =
            globoId.loggedUser.let { loggedUser ->
                if (loggedUser != null) {
                    makeSessionUser(
                        factory,
                        loggedUser!!
                    )
                } else {
                    null
                }
            }

    /**
     * Returns an up to date logged user in GloboID
     *
     * @param callback Callback with updated logged user
     */
    override fun getUpdatedLoggedUser(callback: GloboIdAuthUserDataCallback) {
        // With no Activity, the inner ?.let yields null and the run fallback below answers
        // instead.
        activity?.get().let { activity ->
            activity?.let { currentActivity ->
                globoId.getLoggedUser(
                    currentActivity,
                    object : GloboIDManager.UserCallback {

                        override fun onFailure(exception: Exception) {
                            callback.onFailure(exception)
                        }

                        // A null user is reported as a failure because onGetUser accepts only a
                        // non-null user.
                        override fun onCompleted(user: GloboUser?) {
                            if (user != null) {
                                callback.onGetUser(
                                    makeSessionUser(
                                        factory,
                                        user
                                    )
                                )
                            } else {
                                callback.onFailure(UserNotFoundError(null))
                            }
                        }
                    }
                )
            } ?: run {
                // Falls back to the immediate loggedUser, otherwise fails with a UserNotFoundError
                // that carries no ID.
                loggedUser?.let { callback.onGetUser(it) } ?: callback.onFailure(UserNotFoundError(null))
            }
        }
    }
}
