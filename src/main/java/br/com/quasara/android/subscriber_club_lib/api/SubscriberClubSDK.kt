/*
 * Public entry point that forwards vote calls to one SubscriberClubInteractor per instance.
 * configure must run first: it stores the product id and sets up ResourceLoader, and makeInstance
 * throws while that id is empty. Each operation also has a lambda form that wraps the lambda in
 * the matching interface, which then calls it with (result, null) or (null, error).
 */
package br.com.quasara.android.subscriber_club_lib.api

import android.content.Context
import androidx.fragment.app.FragmentActivity
import br.com.quasara.android.subscriber_club_lib.core.interactor.SubscriberClubInteractor
import br.com.quasara.android.subscriber_club_lib.core.utils.ResourceLoader

class SubscriberClubSDK private constructor(context: FragmentActivity) {

    companion object {
        /**
         * Shared across the whole process; internal code can read it, but only configure can write
         * it.
         */
        internal var PRODUCT_ID = ""
            private set

        fun makeInstance(activity: FragmentActivity): SubscriberClubSDK {
            // An empty productId passed to configure also trips this check.
            if (PRODUCT_ID.isEmpty()) {
                throw Exception("SubscriberClubSDK.configure must be called!!")
            }

            return SubscriberClubSDK(activity)
        }

        /**
         * Can be called again; a later productId replaces the earlier one for later makeInstance
         * calls.
         */
        fun configure(context: Context, productId: String) {
            PRODUCT_ID = productId

            ResourceLoader.configure(context)
        }
    }

    interface CheckVoteCallback {
        fun onResult(result: SelectedTeam)
        fun onFailure(error: Throwable)
    }

    interface EditVoteCallback {
        fun onResult(result: SelectedTeam?)
        fun onFailure(error: Throwable)
    }

    interface GetVoteCallback {
        fun onResult(result: SelectedTeam?)
        fun onFailure(error: Throwable)
    }

    private val interactor: SubscriberClubInteractor = SubscriberClubInteractor(context)

    fun checkVote(glbId: String, callback: CheckVoteCallback) {
        interactor.checkVote(glbId, callback)
    }

    fun editVote(glbId: String, callback: EditVoteCallback) {
        interactor.editVote(glbId, callback)
    }

    /**
     * getVote maps to the interactor's verifyVote, not to a method of the same name.
     */
    fun getVote(glbId: String, callback: GetVoteCallback) {
        interactor.verifyVote(glbId, callback)
    }

    /**
     * Delegates teardown to the interactor that this instance owns.
     */
    fun onDestroy() {
        interactor.onDestroy()
    }

    fun checkVote(glbId: String, callback: (SelectedTeam?, Throwable?) -> Unit) {
        checkVote(glbId, object : CheckVoteCallback {
            // checkVote's interface always gives a non-null team, but the lambda type still allows
            // null.
            override fun onResult(result: SelectedTeam) = callback(result, null)
            override fun onFailure(error: Throwable) = callback(null, error)
        })
    }

    fun editVote(glbId: String, callback: (SelectedTeam?, Throwable?) -> Unit) {
        editVote(glbId, object : EditVoteCallback {
            override fun onResult(result: SelectedTeam?) = callback(result, null)
            override fun onFailure(error: Throwable) = callback(null, error)
        })
    }

    fun getVote(glbId: String, callback: (SelectedTeam?, Throwable?) -> Unit) {
        getVote(glbId, object : GetVoteCallback {
            override fun onResult(result: SelectedTeam?) = callback(result, null)
            override fun onFailure(error: Throwable) = callback(null, error)
        })
    }
}
