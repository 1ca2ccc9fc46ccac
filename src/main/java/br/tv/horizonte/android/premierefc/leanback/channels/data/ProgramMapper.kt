package br.tv.horizonte.android.premierefc.leanback.channels.data

import br.tv.horizonte.android.premierefc.leanback.channels.domain.Program
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.RecommendationViewModel

object ProgramMapper {
    fun map(recommendations: List<RecommendationViewModel>) : List<Program> {
        // TODO: precisa ser implementado
        return listOf()
    }
}
