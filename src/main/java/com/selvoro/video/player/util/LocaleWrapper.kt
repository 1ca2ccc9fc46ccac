/*
 * Turns language codes and roles into readable labels, using string resources for known codes and
 * the Java locale database otherwise; displayLanguage(LanguageInfo) joins the language label with
 * the role label.
 */
package com.selvoro.video.player.util

import android.content.Context
import com.selvoro.video.player.R
import io.meltaria.player.components.AudioLanguage
import io.meltaria.player.components.LanguageInfo
import io.meltaria.player.components.LanguageRole
import io.meltaria.player.components.SubtitleLanguage
import java.util.Locale

class LocaleWrapper(private val context: Context) {
    /**
     * Joins language and country of the default locale, e.g. pt-BR; a locale without a country
     * yields a trailing hyphen.
     */
    fun defaultDisplayLanguage(): String {
        val locale = Locale.getDefault()
        return "${locale.language}-${locale.country}"
    }

    fun displayLanguage(languageInfo: LanguageInfo): String {
        val language = displayLanguage(languageInfo.language)
        val role = displayRole(languageInfo.role)
        // A non-blank role adds " - role" to the language; a blank one is appended as is, so an
        // empty role leaves the language alone.
        return "$language${if (role.isNotBlank()) " - $role" else role}"
    }

    /**
     * The two sentinel values are matched before the three-letter codes; any other code falls back
     * to its Brazilian Portuguese display name with the first letter capitalized, and Locale
     * returns the code itself when it has no name for it, so xyz becomes Xyz.
     */
    fun displayLanguage(initials: String) = when (initials) {
        AudioLanguage.ORIGINAL.value -> context.resources.getString(R.string.audio_original)
        SubtitleLanguage.OFF.value -> context.resources.getString(R.string.subtitle_off)
        "ara" -> context.resources.getString(R.string.audio_ara)
        "chi" -> context.resources.getString(R.string.audio_chi)
        "dan" -> context.resources.getString(R.string.audio_dan)
        "dut" -> context.resources.getString(R.string.audio_dut)
        "eng" -> context.resources.getString(R.string.audio_en)
        "fin" -> context.resources.getString(R.string.audio_fin)
        "fre" -> context.resources.getString(R.string.audio_fre)
        "ger" -> context.resources.getString(R.string.audio_de)
        "heb" -> context.resources.getString(R.string.audio_heb)
        "hin" -> context.resources.getString(R.string.audio_hin)
        "ice" -> context.resources.getString(R.string.audio_ice)
        "ind" -> context.resources.getString(R.string.audio_ind)
        "ita" -> context.resources.getString(R.string.audio_ita)
        "jpn" -> context.resources.getString(R.string.audio_jpn)
        "kor" -> context.resources.getString(R.string.audio_kor)
        "nor" -> context.resources.getString(R.string.audio_nor)
        "por" -> context.resources.getString(R.string.audio_pt)
        "rus" -> context.resources.getString(R.string.audio_rus)
        "spa" -> context.resources.getString(R.string.audio_spa)
        "swe" -> context.resources.getString(R.string.audio_swe)
        "tha" -> context.resources.getString(R.string.audio_tha)
        "tur" -> context.resources.getString(R.string.audio_tur)
        "wel" -> context.resources.getString(R.string.audio_wel)
        else -> Locale(initials).getDisplayLanguage(Locale("pt", "BR")).capitalize()
    }

    /**
     * Only audio description gets a resource label; every other role maps to
     * LanguageRole.DEFAULT.value, and the blank check in displayLanguage decides whether that is
     * appended.
     */
    fun displayRole(role: String) = when (role) {
        LanguageRole.AUDIO_DESCRIPTION.value -> context.resources.getString(R.string.audio_description)
        else -> LanguageRole.DEFAULT.value
    }
}
