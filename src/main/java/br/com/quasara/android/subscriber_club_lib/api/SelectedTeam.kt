/*
 * Team result handed to SDK callbacks; id and logo are nullable.
 */
package br.com.quasara.android.subscriber_club_lib.api

data class SelectedTeam(
    var id: Int?,
    var logo: String?,
    var name: String)
