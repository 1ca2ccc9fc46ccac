package br.tv.horizonte.android.premierefc.leanback.recommendations.domain.getRecommendedMatches

interface GetRecommendedMatchesCallback {

    fun onSuccess(recommendations: List<MatchRecommendation>)

    /**
     * Called when every source returned no matches; exceptions thrown by repositories are not
     * routed here.
     */
    fun onFailure(throwable: Throwable)

}
