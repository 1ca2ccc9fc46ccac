/*
 * Serializable base for soccer media items, holding a match status, optional media and a thumbnail
 * string that subclasses override.
 */
package br.tv.horizonte.android.premierefc.commons.model.domain

import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchMedia
import java.io.Serializable

abstract class SoccerMediaModel(
    open val status: MatchStatus,
    open val media: MatchMedia?,
    open val mediaThumb: String
) : Serializable
