package br.com.quasara.android.subscriber_club_lib.core.domain.model

/**
 * Body returned by the teams endpoint of TeamRegistrationService.
 */
data class TeamList(
    var results: List<Team>)
