/*
 * Shows and hides an empty-state overlay as a fragment added on top of other content.
 * EmptyStateFragment reuses SpinnerFragment's margin handling but inflates its own layout. The
 * Fragment extensions indent it by the width of the browse_headers view. The activity extensions
 * add it to R.id.container, which prepareForEmptyState gives to the decor view. Every variant
 * finds the overlay again by TAG when removing it.
 */
package br.tv.horizonte.android.premierefc.commons.utils.emptystate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.utils.loading.SpinnerFragment

class EmptyStateFragment : SpinnerFragment {

  constructor() : super()

  /**
   * width becomes the inherited start margin and paddingTop the top margin.
   */
  constructor(width: Int, paddingTop: Int = 0) : super(width, paddingTop)

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view: View = inflater.inflate(R.layout.fragment_empty_state, container, false)
    return view
  }

  companion object {
    const val TAG = "EmptyStateFragment"
  }
}

/**
 * Skips adding when a fragment with TAG is already present, so repeated calls keep a single
 * overlay; a missing activity or headers view gives width 0.
 */
fun Fragment.showEmptyState(containerViewId: Int = R.id.main_browse_fragment) {
  val width = this.activity?.window?.decorView?.findViewById<View>(R.id.browse_headers)?.width ?: 0
  with(this.fragmentManager) {
    if (this?.findFragmentByTag(EmptyStateFragment.TAG) == null) {
      val fragment = EmptyStateFragment(width)
      this?.beginTransaction()?.apply {
        setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        add(containerViewId, fragment, EmptyStateFragment.TAG)
        commit()
      }
      // Runs the add at once, so a following tag check finds the fragment instead of adding a
      // second one.
      fragmentManager?.executePendingTransactions()
    }
  }
}

fun Fragment.dismissEmptyState() {
  with(this.fragmentManager) {
    this?.findFragmentByTag(EmptyStateFragment.TAG)?.let { fragment ->
      val fragmentManager = this@with?.beginTransaction()
      fragmentManager?.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
      fragmentManager?.remove(fragment)?.commit()
    }
  }
}

fun FragmentActivity.prepareForEmptyState() {
  // Give the decor view an id so fragments can be added to it
  if (window.decorView.id == View.NO_ID) {
    window.decorView.id = R.id.container
  }
}

/**
 * Adds to R.id.container with no tag check and a zero start margin; prepareForEmptyState must run
 * first so that the decor view carries that id.
 */
fun FragmentActivity.showEmptyState(paddingTop: Int) {
  val emptyStateFragment = EmptyStateFragment(0, paddingTop)
  supportFragmentManager.beginTransaction().apply {
    setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
    add(R.id.container, emptyStateFragment, EmptyStateFragment.TAG)
    commit()
  }
}

/**
 * Does nothing when no fragment carries TAG.
 */
fun FragmentActivity.dismissEmptyState() {
  with(this.supportFragmentManager) {
    this.findFragmentByTag(EmptyStateFragment.TAG)?.let { fragment ->
      supportFragmentManager.beginTransaction().apply {
        setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        remove(fragment)
        commit()
      }
    }
  }
}
