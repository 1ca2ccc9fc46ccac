/*
 * Exception carrying the HTTP status code that was rejected.
 */
package com.selvoro.horizonclient.network

class BadResponseCodeException(val code: Int) : Exception("bad response code $code")
