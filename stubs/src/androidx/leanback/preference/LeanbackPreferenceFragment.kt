// Stands in for LeanbackPreferenceFragment of androidx leanback-preference, which no registry
// serves: the framework preference fragment the leanback settings show, without the leanback
// styling.
package androidx.leanback.preference

import androidx.preference.PreferenceFragment

abstract class LeanbackPreferenceFragment : PreferenceFragment()
