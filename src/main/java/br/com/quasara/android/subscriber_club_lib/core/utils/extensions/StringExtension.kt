/*
 * Builds a token string, so "abc" becomes "Token abc".
 */
package br.com.quasara.android.subscriber_club_lib.core.utils.extensions

fun String.toAuthToken() = "Token $this"
