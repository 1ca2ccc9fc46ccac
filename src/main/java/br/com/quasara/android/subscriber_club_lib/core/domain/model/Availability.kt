/*
 * Body of the availability check: whether the service is available.
 */
package br.com.quasara.android.subscriber_club_lib.core.domain.model

data class Availability(
    var available: Boolean)
