/*
 * Exception whose message always reads "Invalid user code".
 */
package com.selvoro.globoid.crossauth

class InvalidUserCodeException : Exception("Invalid user code")
