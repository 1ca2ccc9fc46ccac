/*
 * Shows and hides a loading spinner as a fragment added over content, positioned by margins given
 * at construction. The Fragment extensions add it to a container indented by the browse_headers
 * width, and they skip the add when TAG is already present. The activity extensions add it to
 * R.id.container, which prepareForLoadingSpinner assigns to the decor view. Overloads that take
 * executeAction run it 250 ms after the add.
 */
package br.tv.horizonte.android.premierefc.commons.utils.loading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.utils.emptystate.dismissEmptyState

open class SpinnerFragment(
    private val paddingLeft: Int = 0,
    private val paddingTop: Int = 0
) : Fragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_loading_spinner, container, false)
  }

  /**
   * Copies the inflated layout params to keep their size and changes only the margins. For
   * example, with paddingLeft 240 the view starts 240 px from the container's start edge.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val params = FrameLayout.LayoutParams(view.layoutParams)
    params.marginStart = paddingLeft
    params.topMargin = paddingTop
    view.layoutParams = params
  }

  companion object {
    const val TAG = "spinner_loading"
  }
}

fun Fragment.showLoadingSpinner(
  containerViewId: Int = R.id.main_browse_fragment,
  executeAction: () -> Unit
) {

  // Removes any empty-state overlay first so that it does not stay under the spinner.
  this.dismissEmptyState()

  val width =
      if(this.activity !== null) this.activity?.window?.decorView?.findViewById<View>(R.id.browse_headers)?.width ?:0
      else 0

  with(this.fragmentManager) {
    if (this?.findFragmentByTag(SpinnerFragment.TAG) == null) {
      val fragment = SpinnerFragment(width)
      this?.beginTransaction()?.apply {
        setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        add(containerViewId, fragment, SpinnerFragment.TAG)
        commit()
      }
    }
  }

  // If the fragment has no view, nothing is posted and executeAction never runs.
  this.view?.postDelayed({
    executeAction()
  }, 250)
}

fun Fragment.showLoadingSpinner(
    containerViewId: Int = R.id.fragment,
    paddingLeft: Int? = null
) {

  // An explicit paddingLeft wins, then the headers width, then 0. For example, paddingLeft 0 gives
  // margin 0 even when the headers are 300 wide.
  val width =
      paddingLeft ?: this.activity?.window?.decorView?.findViewById<View>(R.id.browse_headers)?.width ?: 0

  with(this.fragmentManager) {
    if (this?.findFragmentByTag(SpinnerFragment.TAG) == null) {
      val fragment = SpinnerFragment(width)
      this?.beginTransaction()?.apply {
        setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        add(containerViewId, fragment, SpinnerFragment.TAG)
        commit()
      }
    }
  }

}

fun Fragment.dismissLoadingSpinner() {
  with(this.fragmentManager) {
    this?.findFragmentByTag(SpinnerFragment.TAG)?.let { fragment ->
      val fragmentManager = this@with?.beginTransaction()
      fragmentManager?.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
      fragmentManager?.remove(fragment)?.commit()
    }
  }
}

fun FragmentActivity.prepareForLoadingSpinner() {
  // Give the decor view an id so fragments can be added to it
  if (window.decorView.id == View.NO_ID) {
    window.decorView.id = R.id.container
  }
}

/**
 * Adds without checking TAG, so each call adds another spinner; executeAction runs 250 ms later
 * through the decor view.
 */
fun FragmentActivity.showLoadingSpinner(paddingTop: Int, executeAction: () -> Unit) {
  val spinnerFragment = SpinnerFragment(0, paddingTop)
  supportFragmentManager.beginTransaction().apply {
    setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
    add(R.id.container, spinnerFragment, SpinnerFragment.TAG)
    commit()
  }

  this.window.decorView
      .postDelayed({
        executeAction()
      }, 250)
}

fun FragmentActivity.dismissLoadingSpinner() {
  val fragment = this.supportFragmentManager.findFragmentByTag(SpinnerFragment.TAG)

  if (fragment !== null) {
    this.supportFragmentManager.beginTransaction().apply {
      setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
      remove(fragment)
      // Unlike commit, this does not throw when called after the activity has saved its state, but
      // the removal may then be lost on restore.
      commitAllowingStateLoss()
    }
  }
}
