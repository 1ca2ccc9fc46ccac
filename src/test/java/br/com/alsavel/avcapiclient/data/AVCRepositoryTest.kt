/*
 * Robolectric tests of AVCRepository.checkAVC against a stub AVCApiClient that returns a given
 * AVCModel. They cover how the model's level, redirect, ads flag and error message become an
 * AVCEntity.
 */
package br.com.alsavel.avcapiclient.data

import br.com.alsavel.avcapiclient.domain.AVCException
import br.com.alsavel.avcapiclient.domain.level.AVCEntity
import br.com.alsavel.avcapiclient.domain.level.AVCLevel
import br.com.alsavel.avcapiclient.domain.redirect.AVCRedirectType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AVCRepositoryTest {

    @Before
    fun setUp() {
        // The repository writes the ads flag into Prefs, as the ads test shows, so Prefs is set up
        // first.
        Prefs.init(RuntimeEnvironment.getApplication())
    }

    private fun check(model: AVCModel): AVCEntity {
        val api = object : AVCApiClient(RuntimeEnvironment.getApplication()) {
            override fun getAvc(platformNumber: Int?, applicationNumber: Int?, versionNumber: Int?,
                                playerVersion: String?): AVCModel = model
        }
        // The platform, application and version numbers are fixed; only the model differs between
        // cases.
        return AVCRepository(api).checkAVC(2, 1, 10031, null)
    }

    @Test
    fun levelFollowsLevelNumberUnlessUpdated() {
        val levels = listOf(0 to AVCLevel.SIMPLE, 1 to AVCLevel.MEDIUM, 2 to AVCLevel.CRITICAL,
                3 to AVCLevel.DEATH, 4 to null)
        for ((number, level) in levels) {
            // Level numbers 0 to 3 map in order; 4, outside that range, gives no level.
            assertEquals(level, check(AVCModel().apply { levelNumber = number }).avcLevel)
        }
        // isUpdated wins over any level number, here 3.
        assertEquals(AVCLevel.UP_TO_DATE, check(AVCModel().apply { isUpdated = true; levelNumber = 3 }).avcLevel)
    }

    @Test
    fun redirectPrefersSiteUrlOverAppPackage() {
        val site = check(AVCModel().apply {
            redirect = AVCRedirectModel().apply { url = "https://site.example/app"; androidPackage = "br.example.app"; productName = "App" }
        }).redirectEntity
        assertEquals(AVCRedirectType.SITE, site.type)
        assertEquals("https://site.example/app", site.path)
        assertEquals("App", site.productName)

        val app = check(AVCModel().apply {
            // An empty url falls back to the package, giving an APP redirect with the package as
            // its path.
            redirect = AVCRedirectModel().apply { url = ""; androidPackage = "br.example.app" }
        }).redirectEntity
        assertEquals(AVCRedirectType.APP, app.type)
        assertEquals("br.example.app", app.path)

        // A model with no redirect gives a null redirectEntity.
        assertNull(check(AVCModel()).redirectEntity)
    }

    @Test
    fun adsFlagOfTheAnswerIsStoredAndReadBack() {
        // Ads count as enabled before any answer is stored.
        assertTrue(Prefs.isAdsEnabled())
        assertFalse(check(AVCModel().apply { isAdsEnabled = false }).isAdsEnabled)
        assertFalse(Prefs.isAdsEnabled())
    }

    @Test(expected = AVCException::class)
    fun serverErrorIsThrownAsAVCException() {
        // A non-null errorMessage in the model makes checkAVC throw instead of returning.
        check(AVCModel().apply { errorMessage = "Aplicação não encontrada" })
    }
}
