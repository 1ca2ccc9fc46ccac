/*
 * Defines the analytics events as a closed set of subclasses, each turning its constructor
 * arguments into one Data of category, action, label and optional custom dimensions keyed by
 * dimension index. Login events share BaseLogin, which fixes the category and always reports the
 * login status as logged in. A dispatcher's sendEvent takes these events.
 */
package br.tv.horizonte.android.premierefc.commons.analytics

import org.joda.time.LocalDate

/**
 * An analytics event: each kind builds the category, action, label and custom dimensions it is
 * sent with.
 */
sealed class AnalyticsEvent(val data: Data) {

    /**
     * label alone is var, so it can be changed after the event is built; the other fields are
     * fixed.
     */
    class Data(
        val category: String,
        val action: String,
        var label: String,
        val customDimensions: Map<Int, String>? = null
    )

    /**
     * The status text comes from authenticated and serves as both label and dimension; the device
     * model slot carries operationalSystem as given.
     */
    class SessionStart(
        authenticated: Boolean,
        deviceId: String,
        operationalSystem: String,
        network: NetworkStatus,
        rooted: Boolean
    ) : AnalyticsEvent(
        Data(
            category = "sessao",
            action = "inicio",
            label = if (authenticated) "logado" else "deslogado",
            customDimensions = mapOf(
                CustomDimensions.LoginStatus.index to if (authenticated) "logado" else "deslogado",
                CustomDimensions.DeviceID.index to deviceId,
                CustomDimensions.DeviceModel.index to operationalSystem,
                CustomDimensions.NetworkInfo.index to network.description,
                CustomDimensions.Rooted.index to rooted.toString()
            )
        )
    )

    class PreLogin(loginSource: LoginSource) :
        AnalyticsEvent(Data(category = "login", action = "pre-login", label = loginSource.description))

    abstract class BaseLogin(action: String, label: String, customDimensions: LoginCustomDimensions) :
        AnalyticsEvent(Data(category = "login", action = action, label = label, customDimensions = customDimensions.toMap())) {

        class LoginCustomDimensions(val user: String, val profile: String, val provider: String) {
            fun toMap(): Map<Int, String> = mapOf(
                CustomDimensions.User.index to user,
                CustomDimensions.Profile.index to profile,
                CustomDimensions.LoginStatus.index to "logado",
                CustomDimensions.Provider.index to provider
            )
        }
    }

    class Login(loginSource: LoginSource, customDimensions: LoginCustomDimensions) :
        BaseLogin(action = "login", label = loginSource.description, customDimensions = customDimensions)

    /**
     * The label carries the day of the first login, e.g. "video|2020-03-01".
     */
    class FirstLogin(loginSource: LoginSource, date: LocalDate, customDimensions: LoginCustomDimensions) :
        BaseLogin(action = "primeiro-login", label = "${loginSource.description}|$date", customDimensions = customDimensions)

    /**
     * The label joins code and description with a hyphen, so 404 and "not found" give "404-not
     * found".
     */
    class PlayerError(code: Int, description: String) :
        AnalyticsEvent(Data(category = "player", action = "erro", label = "$code-$description"))
}
