/*
 * Shows and hides one EmptyStateFragment, found by its TAG, through either a fragment's manager or
 * an activity's support manager. On the activity path, prepareForEmptyState gives the decor view
 * the R.id.container id that showEmptyState adds into.
 */
package br.tv.horizonte.android.premierefc.commons.utils.emptystate

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import br.tv.horizonte.android.premierefc.R

fun Fragment.showEmptyState(containerViewId: Int = R.id.main_browse_fragment) {
    // The left margin is the width of the browse headers view, or 0 when the activity or that view
    // is absent.
    val marginLeft = activity?.window?.decorView?.findViewById<View>(R.id.browse_headers)?.width ?: 0

    // The tag lookup keeps a second empty state from being added on top of one already shown.
    if (fragmentManager?.findFragmentByTag(EmptyStateFragment.TAG) == null) {
        val spinner = EmptyStateFragment(marginLeft)

        fragmentManager
                ?.beginTransaction()
                ?.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                ?.add(containerViewId, spinner, EmptyStateFragment.TAG)
                ?.commit()

        // Runs the add at once, so a tag lookup made right after it finds the fragment.
        fragmentManager?.executePendingTransactions()
    }
}

fun Fragment.dismissEmptyState() {
    val spinner = fragmentManager?.findFragmentByTag(EmptyStateFragment.TAG)

    if (spinner != null) {
        fragmentManager
                ?.beginTransaction()
                ?.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                ?.remove(spinner)
                ?.commit()
    }
}

fun FragmentActivity.prepareForEmptyState() {
    val rootView = window.decorView

    // -1 is View.NO_ID, so an id the decor view already has is kept.
    if (rootView.id == -1) {
        rootView.id = R.id.container
    }
}

fun FragmentActivity.showEmptyState(paddingTop: Int) {
    supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .add(R.id.container, EmptyStateFragment(0, paddingTop), EmptyStateFragment.TAG)
            .commit()
}

fun FragmentActivity.dismissEmptyState() {
    val spinner = supportFragmentManager.findFragmentByTag(EmptyStateFragment.TAG)
    if (spinner != null) {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .remove(spinner)
                .commit()
    }
}
