// Stands in for LeanbackSettingsFragment of androidx leanback-preference, which no registry
// serves: a framework fragment that shows one preference fragment at a time in its own container.
package androidx.leanback.preference

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.preference.PreferenceFragment

abstract class LeanbackSettingsFragment : Fragment(),
    PreferenceFragment.OnPreferenceStartFragmentCallback,
    PreferenceFragment.OnPreferenceStartScreenCallback {

    private val containerId = View.generateViewId()

    /**
     * Called when the settings first show: the subclass starts its first preference fragment.
     */
    abstract fun onPreferenceStartInitialScreen()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = containerId }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) onPreferenceStartInitialScreen()
    }

    /**
     * Shows fragment in place of the one shown before.
     */
    fun startPreferenceFragment(fragment: Fragment) {
        childFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }
}
