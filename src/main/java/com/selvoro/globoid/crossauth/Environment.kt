/*
 * Each environment holds a base host, and every endpoint URL is that host plus a fixed API path.
 * Device endpoints append the service ID unencoded as the last segment, so requestLogin("abc")
 * ends in "/request-login/for/abc".
 */
package com.selvoro.globoid.crossauth

enum class Environment(val flowHost: String) {
    PROD("https://login.example"),
    QA("https://login.qa.example"),
    QA01("https://login.qa01.example"),
    MOCK("http://localhost:7089");

    val userDataRequest: String
        get() {
            return "${flowHost}/api/user"
        }

    fun requestLogin(serviceID: String): String = "$flowHost/api/device/request-login/for/$serviceID"

    fun authWithToken(serviceID: String): String = "$flowHost/api/device/auth-with-token/for/$serviceID"

    fun startActivation(serviceID: String): String = "$flowHost/api/device/start-activation/with/$serviceID"

    fun activate(serviceID: String): String = "$flowHost/api/device/activate/with/$serviceID"

    val logoutUser: String
        get() = "$flowHost/api/logout"
}
