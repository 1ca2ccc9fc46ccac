package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches

import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.MatchesRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.TeamPollRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.UserRepository
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.Interactor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.InteractorExecutor
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.MainThread

private const val MAX_RECOMMENDATIONS = 3

/**
 * Interactor which obtain the matches to be showed as recommendation in TV home screen.
 *
 * Besides the interfaces [InteractorExecutor] and [MainThread],
 * in order to work properly,
 * the repository implementations should be provided:
 *
 *   - [MatchesRepository]
 *   - [UserRepository]
 *   - [TeamPollRepository]
 *
 * Obtain recommended live matches.
 * In case there are no live matches, obtain favorite team last matches.
 * If user is not logged or does not have a favorite team,
 * or a favorite team but also no past matches for it,
 * from finished matches.
 */
class GetRecommendedMatchesInteractor(
    executor: InteractorExecutor,
    mainThread: MainThread,
    private val matchesRepository: MatchesRepository,
    private val userRepository: UserRepository,
    private val teamPollRepository: TeamPollRepository
) : Interactor(executor, mainThread) {

    private var callback: GetRecommendedMatchesCallback? = null

    fun getRecommendations(callback: GetRecommendedMatchesCallback) {
        this.callback = callback
        executor.run(this)
    }

    override fun run() {
        // A repository that throws (a network error, say) counts as an empty result.
        val recommendedMatches = try { getRecommendedMatches() } catch (e: Exception) { emptyList<MatchModel>() }

        with(recommendedMatches) {

            // An empty result from every source is reported as a failure, not as an empty success.
            if (isEmpty()) {
                callback?.apply {
                    onFailure(
                        Throwable("Failed to obtain recommendations.")
                    )
                }
            } else if (isNotEmpty()) {
                // Only the first three matches are kept; for example, five finished matches give
                // three recommendations.
                val subMatches = if (size > MAX_RECOMMENDATIONS) {
                    subList(0, MAX_RECOMMENDATIONS)
                } else {
                    this
                }
                val recommendations = subMatches.map { MatchRecommendation(it.status == MatchStatus.live, it) }
                callback?.apply {
                    onSuccess(recommendations)
                }
            }
        }

        // Cleared after notifying, so each callback passed to getRecommendations is used once.
        callback = null
    }

    /**
     * Sources are tried in order: live matches, then the voted team's finished matches, then all
     * finished matches.
     */
    private fun getRecommendedMatches(): List<MatchModel> {
        val matches = matchesRepository.getLiveMatches()
        if (matches.isEmpty()) {
            return if (userRepository.isUserLogged() &&
                userRepository.getToken() != null
            ) {

                // Relies on getToken returning the same non-null value it gave in the check above.
                val currentToken = userRepository.getToken()!!
                val currentFavorite = teamPollRepository.getTeamVotedBy(currentToken)

                val favorites = matchesRepository.getFinishedMatches(currentFavorite)
                val favoriteMatches = favorites
                    .filter {
                        // Keeps matches where the voted team played at home or away, matched by
                        // exact name.
                        it.homeTeam?.name == currentFavorite || it.awayTeam?.name == currentFavorite
                    }

                // Falls back to all finished matches when the voted team has none.
                favoriteMatches.ifEmpty { matchesRepository.getFinishedMatches() }
            } else {
                matchesRepository.getFinishedMatches()
            }
        }
        return matches
    }

}
