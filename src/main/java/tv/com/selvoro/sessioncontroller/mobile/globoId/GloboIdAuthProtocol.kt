/*
 * Extends the user lookup contract with the GloboID flows, most keyed by a service ID and
 * answering through a callback, while remote device activation reports nothing back.
 */
package tv.com.selvoro.sessioncontroller.mobile.globoId

interface GloboIdAuthProtocol : GloboIdAuthUserDataProtocol {
    fun logIn(serviceId: String, callback: GloboIdAuthAuthenticationCallback)
    fun logOut(callback: GloboIdAuthLogoutCallback)
    fun displayTermsOfUse(serviceId: String, callback: GloboIdAuthAuthenticationCallback)
    fun signUp(serviceId: String, callback: GloboIdAuthAuthenticationCallback)
    fun userHasPermissionToService(serviceId: String, callback: GloboIdAuthPermissionCallback)
    fun acivateRemoteDevice(serviceId: String)
}
