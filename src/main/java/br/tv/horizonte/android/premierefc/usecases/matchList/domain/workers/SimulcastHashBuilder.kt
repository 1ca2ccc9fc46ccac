/*
 * Hashes a simulcast as md5 of its title followed by its description, read at construction;
 * SimulcastInteractor sends the result as resultHash.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.domain.workers

import br.tv.horizonte.android.premierefc.commons.model.domain.simulcast.SimulcastModel
import br.tv.horizonte.android.premierefc.commons.utils.md5

class SimulcastHashBuilder(simulcastModel: SimulcastModel) {

    private var data: String = simulcastModel.title + simulcastModel.description

    fun build(): String = data.md5()

}
