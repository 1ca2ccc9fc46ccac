/*
 * Carries the activation code and user token from a device authorization reply.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

class DeviceAuthResponse {
    @SerializedName("activation_code")
    val activationCode: String = ""

    @SerializedName("token")
    val userToken: String = ""

    /**
     * Not annotated, so it only maps a responseStatusCode key.
     */
    var responseStatusCode: Int = 0
}
