/*
 * Token value with its type and an optional public value.
 */
package com.selvoro.horizonclient.model

data class Token(val type: String, val value: String, val publicValue: String?)
