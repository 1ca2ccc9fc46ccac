/*
 * Holds user profile data; birthday, gender and photo URL may be absent.
 */
package com.selvoro.globoid.crossauth

data class GloboUser(
    val name: String,
    val email: String,
    val glbID: String,
    val birthday: String?,
    val gender: String?,
    val photoURL: String?
)
