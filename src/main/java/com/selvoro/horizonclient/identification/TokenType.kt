/*
 * Token kinds; the providers use tokenName as the type field of the Tokens they build.
 */
package com.selvoro.horizonclient.identification

enum class TokenType (val tokenName: String) {
    GLBID("GLBID"),
    GST("GST"),
    GLBUID("glb_uid"),
    USERAGENT("User-Agent"),
    HSID("hsid"),
    ADVERTISING("ADVERTISING_ID")
}
