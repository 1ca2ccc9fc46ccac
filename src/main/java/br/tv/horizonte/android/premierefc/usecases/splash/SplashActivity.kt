/*
 * Decides on each resume whether the app may move past the splash screen. onResume runs the
 * version check in checkAVC, which reports true or false through a callback. On true,
 * procceedToMain waits a fixed delay and then opens the main screen. On false, the update screen
 * is shown and the splash stays open.
 */
package br.tv.horizonte.android.premierefc.usecases.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.fragment.app.FragmentActivity

import br.com.alsavel.avcapiclient.domain.AVCCallback
import br.com.alsavel.avcapiclient.domain.AVCInteractor
import br.com.alsavel.avcapiclient.domain.level.AVCEntity
import br.com.alsavel.avcapiclient.domain.level.AVCLevel
import br.com.alsavel.avcapiclient.presentation.tv.TvUpdateActivity
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.sessionController.UserPermissionController
import br.tv.horizonte.android.premierefc.main.MainActivity
import br.tv.horizonte.android.premierefc.usecases.alert.TvAlertActionActivity

class SplashActivity : FragmentActivity() {

    /**
     * Delay in milliseconds between a passed check and leaving the splash screen.
     */
    private val SPLASH_DURATION_MS: Long = 3200

    /**
     * Created with no Looper, so it posts to the thread that builds the activity; it holds the one
     * pending navigation.
     */
    private val splashHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UserPermissionController.updatePermissionToAllProductServices()

        setContentView(R.layout.onboarding)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the update screen checks again.
        checkAVC { success ->
            if (success) {
                procceedToMain()
            } else {
                TvUpdateActivity.start(this)
            }
        }
    }

    /**
     * Completes with false only when a non-null response has a level other than UP_TO_DATE; a null
     * response or a failure completes with true.
     */
    private fun checkAVC(completion: (Boolean)->Unit) {
        AVCInteractor.Builder()
            .create(this)
            .execute(
                resources.getInteger(R.integer.avc_platform_id),
                resources.getInteger(R.integer.avc_app),
                10030,
                null,
                object: AVCCallback {
                    override fun onSuccess(response: AVCEntity?) {
                        if (response != null) {
                            if (response.avcLevel != AVCLevel.UP_TO_DATE) {
                                completion(false)
                            } else {
                                completion(true)
                            }
                        } else { //Null tem que ser considerado up to date
                            completion(true)
                        }
                    }

                    override fun onFailure(message: String?) {
                        completion(true)
                    }

                }
            )
    }

    private fun procceedToMain() {
        // Drops any navigation already queued, so repeated resumes start MainActivity only once.
        splashHandler.removeCallbacksAndMessages(null)
        splashHandler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))

            // Started after MainActivity so the alert opens above it; finish() then takes the
            // splash off the back stack.
            if(resources.getBoolean(R.bool.isDescontinued)){
                startActivity(TvAlertActionActivity.descontinuedAppIntent(this))
            }
            finish()
        }, SPLASH_DURATION_MS)
    }
}
