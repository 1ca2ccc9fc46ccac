/*
 * Shared status fields for response models: error message, server-error and success flags, numeric
 * code.
 */
package tv.com.selvoro.commons.api.searchteams.models

import java.io.Serializable

open class BaseResponse : Serializable {
    var errorMessage: String? = null
    var isServerError: Boolean = false
    var isSuccess: Boolean = false
    var code: Int = 0
}
