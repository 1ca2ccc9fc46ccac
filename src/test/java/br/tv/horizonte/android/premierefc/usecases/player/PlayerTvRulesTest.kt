package br.tv.horizonte.android.premierefc.usecases.player

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import br.tv.horizonte.android.premierefc.TvRunner
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActivity
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity
import com.selvoro.video.player.androidtv.PlayerActivity
import com.selvoro.video.player.internal.ApiClient.SessionOutcome
import io.meltaria.player.base.ErrorInfo
import io.meltaria.player.base.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserProfileModel
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepository
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepositoryProtocol
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepositoryProtocol

/**
 * The rules playback rests on: PlayerTvActivity's gate and what PlayerTvResultInteractor does with
 * each player result (TvRunner: the TV tests' sandbox, which shares their stand-in server).
 */
@RunWith(TvRunner::class)
class PlayerTvRulesTest {

    /** The session: signed in when token is set, with the products' permission when permitted. */
    private fun session(token: String?, permitted: Boolean) {
        val store = object : UserDataRepositoryProtocol, UserPermissionRepositoryProtocol {
            var user = token?.let { UserDataModel(it, null, UserProfileModel("Ana", "", "ana@example.com", "pe")) }
            override fun getUserData() = user
            override fun saveUserData(profile: UserDataModel) { user = profile }
            override fun deleteUserData() { user = null }
            override fun saveHasPermission(productService: String, bool: Boolean) = Unit
            override fun getHasPermission(productService: String) = permitted && user != null
            override fun deletePermission(productService: String) = Unit
            override fun deleteAllPermissions() = Unit
        }
        UserPermissionRepository.register(store)
        UserDataRepository.register(store)
    }

    /** The user's vote for the club, as its site records it. */
    private fun vote(glbId: String) {
        StandInServer.ensureStarted()
        val club = URL("https://search-teams-api.example/v2/vote/").openConnection() as HttpURLConnection
        club.requestMethod = "POST"
        club.doOutput = true
        club.setRequestProperty("Authorization", "Token $glbId")
        club.setRequestProperty("Content-Type", "application/json")
        club.outputStream.use { it.write("""{"team_id": 1, "product": "tv", "origin": "android"}""".toByteArray()) }
        club.responseCode
    }

    private val media = MediaMessage("vod", "710033", null, "710033", false)

    /** The activity the gate starts for a media, and whether the screen finished. */
    private fun gate(isOpen: Boolean): Pair<Intent, Boolean> {
        val intent = PlayerTvActivity.newIntent(RuntimeEnvironment.getApplication(), Media.makeDefault(media), isOpen)
        val activity = Robolectric.buildActivity(PlayerTvActivity::class.java, intent).setup().get()
        // a signed-in user's vote is checked first, over the network
        val started = (1..200).asSequence()
            .map { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); shadowOf(activity).nextStartedActivity }
            .firstOrNull { it != null }
        return started!! to activity.isFinishing
    }

    @Test
    fun gateOpensThePlayerForOpenOrPermittedMediaAndOtherwiseTheProfileOrTheLogin() {
        session(null, false)
        assertEquals(PlayerActivity::class.java.name, gate(isOpen = true).first.component?.className)
        val (login, loginFinished) = gate(isOpen = false)
        assertTrue(login.hasExtra("login_source") && loginFinished)
        session("glb-ana-5b1f0c1e0001", true)
        // a permitted user who has not voted is asked for the club's vote before the player
        assertEquals("br.com.quasara.android.subscriber_club_lib.core.presentation.tv.VoteTVActivity", gate(isOpen = false).first.component?.className)
        // a user who has voted goes on to the gate's permission check
        vote("glb-bruno-5b1f0c1e0002")
        session("glb-bruno-5b1f0c1e0002", false)
        val (profile, profileFinished) = gate(isOpen = false)
        assertEquals(AccountDialogActivity::class.java.name, profile.component?.className)
        assertTrue(!profile.hasExtra("login_source") && profileFinished)
    }

    /** The screen after the player's result, or null; and whether the player screen finished. */
    private fun result(resultCode: Int, code: Int?): Pair<Intent?, Boolean> {
        val activity = Robolectric.buildActivity(PlayerTvActivity::class.java).setup().get()
        val data = code?.let { Intent().putExtra("ERROR", Bundle().apply { putParcelable(Event.ERROR.value, ErrorInfo("erro", it)) }) }
        val routed = PlayerTvResultInteractor().proccessPlayerResult(activity, 0, resultCode, data, media)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(resultCode == 2 && code != null, routed)
        return shadowOf(activity).nextStartedActivity to activity.isFinishing
    }

    @Test
    fun resultsFinishTheScreenAndErrorsOpenTheLoginTheProfileOrTheErrorDialog() {
        assertEquals(null to true, result(3, null))
        session("glb-ana-5b1f0c1e0001", true)
        val (login, _) = result(2, 1000)
        assertTrue(login!!.hasExtra("login_source"))
        // the stale session was logged out
        assertNull(UserDataRepository.instance.getUserData())
        val (profile, _) = result(2, 1000)
        assertFalse(profile!!.hasExtra("login_source"))
        val (dialog, finished) = result(2, 1001)
        assertEquals(TvDialogActivity::class.java.name, dialog!!.component?.className)
        assertTrue(finished)
    }
}
