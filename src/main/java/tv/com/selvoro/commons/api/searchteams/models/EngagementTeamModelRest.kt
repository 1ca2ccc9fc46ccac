/*
 * Holds one team as Gson maps it from the API's JSON, with its names, crests in several sizes,
 * flag and colours, and picks the largest image on offer.
 */
package tv.com.selvoro.commons.api.searchteams.models

import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EngagementTeamModelRest: Serializable {
    var id: Long = 0
    @SerializedName("nome")
    var name: String? = null
    @SerializedName("sigla")
    var shortname: String? = null
    @SerializedName("escudo")
    var crest: String? = null
    @SerializedName("escudo_grande")
    var crestLarge: String? = null
    @SerializedName("escudo_medio")
    var crestMedium: String? = null
    @SerializedName("escudo_pequeno")
    var crestSmall: String? = null
    @SerializedName("escudo_alternativo_316x316")
    var crestAlternativeLarge: String? = null
    @SerializedName("escudo_alternativo_208x208")
    var crestAlternativeSmall: String? = null
    @SerializedName("bandeira")
    var flag: String? = null
    @SerializedName("cor_primaria")
    var primaryColor: String? = null
    @SerializedName("cor_secundaria")
    var secondaryColor: String? = null
    @SerializedName("cor_texto")
    var textColor: String? = null
    /**
     * Has no serialized name, so Gson fills it only from a key named placeholder; otherwise it
     * stays false.
     */
    var placeholder: Boolean = false

    /**
     * Returns the first non-empty of flag, crestLarge, crestMedium and crest in that order, else
     * crestSmall even if empty; for example flag "", crestLarge null and crestMedium "m.png" give
     * "m.png".
     */
    fun getLargestCrestAvailable(): String? {

        when {
            !TextUtils.isEmpty(flag) -> {
                return flag
            }
            crestLarge != null && crestLarge != "" -> {
                return crestLarge
            }
            crestMedium != null && crestMedium != "" -> {
                return crestMedium
            }
            crest != null && crest != "" -> {
                return crest
            }
            else
            -> return crestSmall
        }

    }
}
