/*
 * Status code and body text of one HTTP response.
 */
package com.selvoro.horizonclient.network

class RestResponse(val code: Int, val body: String)
