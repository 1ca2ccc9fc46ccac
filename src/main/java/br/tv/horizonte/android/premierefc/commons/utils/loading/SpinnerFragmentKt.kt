/*
 * Extension functions that add and remove a loading fragment, found by SpinnerFragment.TAG,
 * through the fragment manager of a Fragment or an Activity. The show functions add it into a
 * container id with fade animations, and two of them run a callback 250 ms later. The dismiss
 * functions look it up by the same tag and remove it. The Activity path needs
 * prepareForLoadingSpinner first, so that the decor view carries R.id.container.
 */
@file:JvmName("SpinnerFragmentKt")

package br.tv.horizonte.android.premierefc.commons.utils.loading

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.utils.emptystate.dismissEmptyState

fun Fragment.showLoadingSpinner(containerViewId: Int = R.id.main_browse_fragment,
                                executeAction: () -> Unit) {
    dismissEmptyState()
    // Left padding is the current width of browse_headers, so the spinner sits beside the headers;
    // it falls back to 0 when the activity, decor view or header is missing.
    val paddingLeft = activity?.window?.decorView
            ?.findViewById<View>(R.id.browse_headers)?.width ?: 0
    // Adding only when no fragment holds the tag keeps repeated calls from stacking spinners.
    if (this.fragmentManager?.findFragmentByTag(SpinnerFragment.TAG) == null) {
        this.fragmentManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                ?.add(containerViewId, SpinnerFragment(paddingLeft), SpinnerFragment.TAG)
                ?.commit()
    }
    // The action is posted on this fragment's view, so it never runs if the fragment has no view.
    view?.postDelayed({ executeAction() }, 250)
}

fun Fragment.showLoadingSpinner(containerViewId: Int = R.id.fragment,
                                        paddingLeft: Int? = null) {
    // An explicit paddingLeft wins; the header width is measured only when it is null.
    val paddingLeftValue: Int = paddingLeft ?: activity?.window?.decorView
                    ?.findViewById<View>(R.id.browse_headers)?.width ?: 0

    if (this.fragmentManager?.findFragmentByTag(SpinnerFragment.TAG) == null) {
        this.fragmentManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                ?.add(containerViewId, SpinnerFragment(paddingLeftValue), SpinnerFragment.TAG)
                ?.commit()
    }
}

fun Fragment.dismissLoadingSpinner() {
    this.fragmentManager?.findFragmentByTag(SpinnerFragment.TAG)?.let {
        this.fragmentManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                ?.remove(it)
                ?.commit()
    }
}

fun FragmentActivity.prepareForLoadingSpinner() {
    // Give the decor view an id so the spinner can be added to it
    if (window.decorView.id == View.NO_ID) {
        window.decorView.id = R.id.container
    }
}

/**
 * Call prepareForLoadingSpinner first, or no view has the R.id.container id to hold the spinner.
 */
fun FragmentActivity.showLoadingSpinner(paddingTop: Int, executeAction: () -> Unit) {
    val spinnerFragment = SpinnerFragment(paddingTop = paddingTop)
    supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            ?.add(R.id.container, spinnerFragment, SpinnerFragment.TAG)
            ?.commit()
    window.decorView.postDelayed({ executeAction() }, 250)
}

fun FragmentActivity.dismissLoadingSpinner() {
    // commitAllowingStateLoss lets the removal proceed after the activity has saved its state,
    // where commit would throw.
    supportFragmentManager?.findFragmentByTag(SpinnerFragment.TAG)?.let {
        supportFragmentManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                ?.remove(it)
                ?.commitAllowingStateLoss()
    }
}
