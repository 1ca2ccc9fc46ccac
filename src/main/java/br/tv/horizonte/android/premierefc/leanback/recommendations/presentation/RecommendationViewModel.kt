/*
 * Immutable data for one recommendation card: the match it points to, its texts, a decoded
 * thumbnail bitmap, an optional background string and whether the match is live.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation

import android.graphics.Bitmap

import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel

data class RecommendationViewModel(val matchId: Int,
                                   val title: String,
                                   val description: String,
                                   val match: MatchModel,
                                   val thumbnail: Bitmap,
                                   val background: String? = null,
                                   val isLive: Boolean)
