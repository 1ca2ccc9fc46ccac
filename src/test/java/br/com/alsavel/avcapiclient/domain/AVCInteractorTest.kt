/*
 * Tests of what AVCInteractor reports for a stub repository, run on one thread so callbacks are
 * recorded before the assertions.
 */
package br.com.alsavel.avcapiclient.domain

import br.com.alsavel.avcapiclient.domain.level.AVCEntity
import br.com.alsavel.avcapiclient.domain.level.AVCLevel
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.Interactor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.InteractorExecutor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.MainThread
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class AVCInteractorTest {

    /**
     * The interactor runs on the calling thread and posts run at once, so every callback has
     * happened by the time execute returns.
     */
    private val direct = object : InteractorExecutor {
        override fun run(interactor: Interactor) = interactor.run()
    }
    private val now = object : MainThread {
        override fun post(runnable: Runnable) = runnable.run()
    }

    /**
     * Returns what reached onSuccess and onFailure; the repository lambda ignores its four
     * arguments and runs check.
     */
    private fun outcome(check: () -> AVCEntity): Pair<AVCEntity?, String?> {
        var entity: AVCEntity? = null
        var failure: String? = null
        val repository = AVCRepositoryContract { _, _, _, _ -> check() }
        AVCInteractor(direct, now, repository).execute(2, 1, 10031, null, object : AVCCallback {
            override fun onSuccess(response: AVCEntity?) { entity = response }
            override fun onFailure(message: String?) { failure = message }
        })
        return entity to failure
    }

    @Test
    fun checkedEntityIsPassedOn() {
        val outdated = AVCEntity(null, AVCLevel.CRITICAL, "Atualize o aplicativo", false)
        // The same instance, not a copy, reaches onSuccess.
        assertSame(outdated, outcome { outdated }.first)
    }

    @Test
    fun serverErrorCountsAsUpToDateWithAds() {
        // An AVCException is not reported as a failure: the caller gets an up-to-date entity with
        // ads on and no redirect.
        val (entity, failure) = outcome { throw AVCException("erro") }
        assertEquals(AVCLevel.UP_TO_DATE, entity!!.avcLevel)
        assertTrue(entity.isAdsEnabled)
        assertNull(entity.redirectEntity)
        assertNull(failure)
    }

    @Test
    fun otherFailuresReachOnFailure() {
        // Any other exception reaches onFailure with its message, and no entity is passed on.
        val (entity, failure) = outcome { throw IOException("sem rede") }
        assertNull(entity)
        assertEquals("sem rede", failure)
    }
}
