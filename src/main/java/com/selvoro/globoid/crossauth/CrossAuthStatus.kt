/*
 * Three status values: pending, authenticated and expired.
 */
package com.selvoro.globoid.crossauth

enum class CrossAuthStatus {
    PENDING,
    AUTHENTICATED,
    EXPIRED
}
