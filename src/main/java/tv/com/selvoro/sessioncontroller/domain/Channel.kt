/*
 * Channel record read from JSON by Gson, where annotated fields take snake_case keys and serviceID
 * may be null.
 */
package tv.com.selvoro.sessioncontroller.domain

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Channel(
    val ceid: String,
    val name: String,
    @SerializedName("id_globo_videos")
    val idGloboVideos: Long,
    @SerializedName("service_id")
    val serviceID: Long? = null
): Serializable
