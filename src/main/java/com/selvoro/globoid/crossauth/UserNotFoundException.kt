/*
 * Signals that the requested user was not found, with a fixed message.
 */
package com.selvoro.globoid.crossauth

class UserNotFoundException : Exception("Given user not found")
