/*
 * Turns LanguageInfo values into JSON text, each one as an object holding a display label, the
 * language code and the role; a list becomes a JSON array of such objects.
 */
package com.selvoro.video.player.internal

import android.content.Context
import com.selvoro.video.player.util.LocaleWrapper
import io.meltaria.player.components.LanguageInfo
import org.json.JSONArray
import org.json.JSONObject

internal class LanguageInfoJsonAdapter(
        private val context: Context
) : JsonMapper<List<LanguageInfo>> {

    private fun toJsonObject(languageInfo: LanguageInfo): JSONObject =
            JSONObject().apply {
                // A new LocaleWrapper is built for each entry, and the label is whatever its
                // displayLanguage returns for the language.
                put(FIELD_LABEL, LocaleWrapper(context).displayLanguage(languageInfo.language))
                put(FIELD_LANG, languageInfo.language)
                put(FIELD_ROLE, languageInfo.role)
            }

    fun toJsonString(languageInfo: LanguageInfo): String = toJsonObject(languageInfo).toString()

    /**
     * Folds the list into one JSONArray in list order, so an empty list yields "[]".
     */
    override fun toJson(`object`: List<LanguageInfo>): String =
            `object`.fold(JSONArray()) { acc, languageInfo -> acc.put(toJsonObject(languageInfo)) }.toString()

    companion object {
        private const val FIELD_LABEL = "label"
        private const val FIELD_LANG = "lang"
        private const val FIELD_ROLE = "role"
    }
}
