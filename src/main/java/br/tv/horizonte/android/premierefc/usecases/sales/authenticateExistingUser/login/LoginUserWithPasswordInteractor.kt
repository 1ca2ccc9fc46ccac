/*
 * Checks the password locally and, if it passes, logs in through TvSessionController, reporting
 * each stage to the view. The view is held weakly so a pending login does not keep the fragment
 * alive. Every callback re-reads it and skips the call if it is gone.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.authenticateExistingUser.login

import android.app.Activity
import java.lang.ref.WeakReference
import tv.com.selvoro.sessioncontroller.tv.SessionControllerLoginCallback
import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class LoginUserWithPasswordInteractor (val email: String, view: LoginUserWithPasswordView) {
    private val view: WeakReference<LoginUserWithPasswordView> = WeakReference<LoginUserWithPasswordView>(view)
    private val sessionController = TvSessionController()

    fun loginWithPassword(activity: Activity, password: String) {
        // Loading is shown before validation, so the failing branch must hide it again.
        view.get()?.showLoading()

        if (passwordIsValid(password)) {
            sessionController.loginWithEmailAndPassword(email, password, sessionControllerLoginCallback())

        } else {
            view.get()?.hideLoading()
        }
    }

    private fun passwordIsValid(password: String): Boolean {
        return when {
            // Length is the only rule: a 7-character password gets the error and no request is
            // sent, while an 8-character one goes to the session controller.
            password.length < 8 -> {
                view.get()?.displayPasswordError("Senha deve ter ao menos 8 caracteres.")
                false
            }
            else -> true
        }
    }

    private fun sessionControllerLoginCallback() = object: SessionControllerLoginCallback {
        // Does nothing, so neither the loading state nor any message changes on this outcome.
        override fun sessionControllerDidReturnLoginValidationCode(code: String) {}

        override fun sessionControllerDidLogin(serviceId: String) {
            view.get()?.hideLoading()
            view.get()?.displaySuccessOnLogin()
        }

        override fun sessionControllerDidFailToLogin(error: Throwable?) {
            view.get()?.hideLoading()
            view.get()?.displayPasswordError("Email ou senha inválidos")
        }
    }
}
