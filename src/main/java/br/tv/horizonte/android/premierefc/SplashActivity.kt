/*
 * Refreshes product permissions on creation, then on every resume asks the AVC interactor whether
 * the installed version is current. An outdated result opens the update screen. An up-to-date
 * result, a missing response or a failed check all proceed to the main screen after a fixed delay.
 * Pending delayed launches are cancelled on pause and before each new post, and the launch itself
 * is skipped unless the activity is still resumed.
 */
package br.tv.horizonte.android.premierefc

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

import br.com.alsavel.avcapiclient.domain.AVCCallback
import br.com.alsavel.avcapiclient.domain.AVCInteractor
import br.com.alsavel.avcapiclient.domain.level.AVCEntity
import br.com.alsavel.avcapiclient.domain.level.AVCLevel
import br.com.alsavel.avcapiclient.presentation.tv.TvUpdateActivity
import br.tv.horizonte.android.premierefc.commons.sessionController.UserPermissionController
import br.tv.horizonte.android.premierefc.main.MainActivity
import br.tv.horizonte.android.premierefc.usecases.alert.TvAlertActionActivity

class SplashActivity : FragmentActivity() {

    private val SPLASH_DURATION_MS: Long = 3200

    /**
     * Holds the delayed launch; procceedToMain and onPause share it so either one can cancel a
     * queued launch.
     */
    private val splashHandler = Handler()

    //region - Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserPermissionController.updatePermissionToAllProductServices()
        setContentView(R.layout.onboarding)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the splash repeats the version check.
        checkAVC { state ->
            if (state) procceedToMain()
            else TvUpdateActivity.start(this)
        }
    }

    override fun onPause() {
        // Drops any queued launch so the app does not jump to the main screen while this activity
        // is in the background.
        splashHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }
    //endregion

    //region - Private Methods
    private fun checkAVC(completion: ((Boolean) -> Unit)) {

        AVCInteractor.Builder()
                .create(this)
                .execute(resources.getInteger(R.integer.avc_platform_id),
                        resources.getInteger(R.integer.avc_app),
                        10031,
                        null,
                        object : AVCCallback {
                            override fun onSuccess(response: AVCEntity?) {
                                // Only a non-null response whose level differs from UP_TO_DATE
                                // blocks entry; a null response counts as up to date.
                                response?.let {
                                    if (it.avcLevel != AVCLevel.UP_TO_DATE) {
                                        completion(false)
                                    } else {
                                        completion(true)
                                    }
                                } ?: completion(true)
                            }

                            // A failed check lets the user through instead of blocking.
                            override fun onFailure(message: String?) {
                                completion(true)
                            }
                        })
    }

    private fun procceedToMain() {
        // Clears any earlier post so repeated resumes never queue two launches.
        splashHandler.removeCallbacksAndMessages(null)
        splashHandler.postDelayed({
            // The check result can arrive after onPause has already cleared the handler, so this
            // guard stops a launch that was posted while paused.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@postDelayed
            this@SplashActivity.startActivity(Intent(this@SplashActivity, MainActivity::class.java))

            // When the discontinued flag is set, the alert is started after MainActivity so it
            // opens above it.
            if (resources.getBoolean(R.bool.isDescontinued)) {
                this@SplashActivity.startActivity(TvAlertActionActivity.descontinuedAppIntent(this))
            }

            // Finishing removes the splash from the back stack, so pressing back on the main
            // screen does not return here.
            this@SplashActivity.finish()
        }, SPLASH_DURATION_MS)
    }
    //endregion
}
