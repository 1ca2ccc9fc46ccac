/*
 * Shows a Leanback settings panel where the viewer picks an audio language and a subtitle
 * language. When the initial screen is requested, the outer fragment starts an inner
 * MediaOptionsPreferenceFragment and then forwards setMediaOptions to it. The inner fragment
 * clears its screen and adds one list preference for each non-empty language set. A chosen value
 * reaches the hosting activity through PlaybackActions, so that activity must implement the
 * interface. show and hide change only this fragment's view, and show also widens the preference
 * container.
 */
package com.selvoro.video.player.androidtv

import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View

import androidx.leanback.preference.LeanbackPreferenceFragment
import androidx.leanback.preference.LeanbackSettingsFragment
import androidx.preference.DialogPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragment
import androidx.preference.PreferenceScreen

import com.selvoro.video.player.R
import com.selvoro.video.player.util.LocaleWrapper

class MediaOptionsFragment : LeanbackSettingsFragment(), PlayerMediaOptions, DialogPreference.TargetFragment {
    /**
     * Set each time an inner fragment is started; setMediaOptions and findPreference need it set
     * first, since reading an unset lateinit throws.
     */
    private lateinit var mPreferenceFragment: MediaOptionsPreferenceFragment

    private fun startPreferenceFragment() {
        mPreferenceFragment = MediaOptionsPreferenceFragment()

        startPreferenceFragment(mPreferenceFragment)
    }

    /**
     * Lookups go to the current inner fragment, which holds the language preferences.
     */
    override fun <T : Preference?> findPreference(charSequence: CharSequence): T? = mPreferenceFragment.findPreference(charSequence)

    override fun onPreferenceStartInitialScreen() {
        startPreferenceFragment()
    }

    /**
     * Reports that fragment-start requests are not handled here.
     */
    override fun onPreferenceStartFragment(preferenceFragment: PreferenceFragment, preference: Preference) = false

    /**
     * Any nested screen swaps in a fresh inner fragment, which has none of the preferences added
     * by earlier setMediaOptions calls until it is called again.
     */
    override fun onPreferenceStartScreen(preferenceFragment: PreferenceFragment, preferenceScreen: PreferenceScreen): Boolean {
        startPreferenceFragment()

        return true
    }

    override fun hide() {
        view?.visibility = View.GONE
    }

    override fun setMediaOptions(audioLanguages: Set<String>,
                                 selectedAudioLanguage: String,
                                 subtitleLanguages: Set<String>,
                                 selectedSubtitleLanguage: String) {

        // Clearing first makes repeated calls replace the lists instead of appending to them.
        mPreferenceFragment.apply {
            clearPreferences()

            showAudioOptions(audioLanguages, selectedAudioLanguage)
            showSubtitleOptions(subtitleLanguages, selectedSubtitleLanguage)
        }
    }

    override fun show() {
        // The container is widened to preferences_width only when the activity layout contains it.
        activity.findViewById<View>(R.id.settings_preference_fragment_container)?.let { view ->
            view.layoutParams.width =
                    activity.resources.getDimension(R.dimen.preferences_width).toInt()
        }

        view?.visibility = View.VISIBLE
        view?.requestFocus()
    }

    /**
     * Builds the language lists on a screen created in onCreatePreferences and passes the viewer's
     * picks to the host activity.
     */
    class MediaOptionsPreferenceFragment: LeanbackPreferenceFragment() {
        private lateinit var contextThemeWrapper: ContextThemeWrapper
        lateinit var playbackActions: PlaybackActions

        private fun addLanguagePreference(languages: Set<String>,
                                          key: String,
                                          title: String,
                                          onSelected: (String) -> Unit,
                                          defaultValue: String) {
            val localeWrapper = LocaleWrapper(activity)

            // An empty set adds no preference, so that option simply does not appear.
            if (languages.isNotEmpty()) {
                val preference = ListPreference(contextThemeWrapper)

                preference.key = key
                preference.title = title
                preference.dialogTitle = title
                // Entries and entryValues come from the same set in the same order, so each
                // display name lines up with its language code.
                preference.entries = languages.map { language -> localeWrapper.displayLanguage(language)}.toTypedArray<CharSequence>()
                preference.entryValues = languages.toTypedArray<CharSequence>()
                preference.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                    override fun onPreferenceChange(preference: Preference?, o: Any?): Boolean {
                        // Only values from the offered set are forwarded; returning true lets the
                        // ListPreference keep the new value in every case.
                        if (languages.contains(o)) {
                            onSelected.invoke(o as String)
                        }

                        return true
                    }
                }
                // Serves as the initial selection when no value is stored under the key.
                preference.setDefaultValue(defaultValue)
                preferenceScreen.addPreference(preference)
            }
        }

        private fun initPreferenceScreen() {
            val screen = preferenceManager.createPreferenceScreen(activity)
            // Stored values are wiped each time the screen is created, so values kept under AUDIO
            // or SUBTITLE from an earlier run do not replace the defaults passed in later.
            screen.preferenceManager.sharedPreferences.edit().clear().apply()
            screen.title = getString(R.string.media_options)

            preferenceScreen = screen
        }

        fun clearPreferences() {
            preferenceScreen.removeAll()
        }

        fun showAudioOptions(audioLanguages: Set<String>, selectedAudioLanguage: String) {
            // The key "AUDIO" here, and "SUBTITLE" below, also name the stored value in shared
            // preferences.
            addLanguagePreference(audioLanguages, "AUDIO", getString(R.string.audios), playbackActions::onAudioSelected, selectedAudioLanguage)
        }

        fun showSubtitleOptions(subtitleLanguages: Set<String>, selectedSubtitleLanguage: String) {
            addLanguagePreference(subtitleLanguages, "SUBTITLE", getString(R.string.subtitle), playbackActions::onSubtitleSelected, selectedSubtitleLanguage)
        }

        override fun onCreatePreferences(savedInstance: Bundle?, rootPreferenceKey: String?) {
            // Fails at creation when the host activity cannot receive the language choices.
            if (activity !is PlaybackActions) {
                throw RuntimeException("$activity must implement PlaybackActions")
            } else {
                playbackActions = activity as PlaybackActions
            }

            initPreferenceScreen()

            // Preferences are built with a context themed by the resolved preferenceTheme, so
            // contextThemeWrapper must be set here before any addLanguagePreference call.
            val typedValue = TypedValue()
            activity.theme.resolveAttribute(R.attr.preferenceTheme, typedValue, true)
            contextThemeWrapper = ContextThemeWrapper(activity, typedValue.resourceId)
        }
    }
}
