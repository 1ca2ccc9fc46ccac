/*
 * Row model that pairs a row id and title with the media cards shown in that row.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.view

import br.tv.horizonte.android.premierefc.commons.model.domain.SoccerMediaModel

data class MainRowViewModel(
    val id: Long,
    val title: String,
    val matchList: List<SoccerMediaModel>
)
