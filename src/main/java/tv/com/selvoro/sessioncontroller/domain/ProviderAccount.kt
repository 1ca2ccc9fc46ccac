/*
 * Provider account record read by Gson, with snake_case keys mapped to image, date and owner
 * fields, and its channels nested.
 */
package tv.com.selvoro.sessioncontroller.domain

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Dates stay raw strings. The nested Channel type is also Serializable, so the whole account can
 * be serialized.
 */
data class ProviderAccount(
    val ueid: String,
    val name: String,
    val slug: String,
    @SerializedName("image_white")
    val imageWhite: String,
    val image: String,
    @SerializedName("association_date")
    val associationDate: String,
    @SerializedName("update_date")
    val updateDate: String,
    @SerializedName("is_owner")
    val isOwner: Boolean,
    val channels: List<Channel>
): Serializable
