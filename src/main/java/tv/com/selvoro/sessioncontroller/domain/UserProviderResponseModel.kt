/*
 * Gson maps the JSON key provider_accounts onto the account list, and the result stays
 * serializable.
 */
package tv.com.selvoro.sessioncontroller.domain

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UserProviderResponseModel(
        @SerializedName("provider_accounts")
        val providerAccounts: List<ProviderAccount>
) : Serializable
