// Stand-in for Streamroot DNA's client (io.streamroot.dna:dna-core), which Maven Central does not
// serve. Nothing in the project builds one: the Youbora adapter only asks it for its traffic stats.
package io.streamroot.dna.core

interface DnaClient {
    fun fetchStats(callback: InformationCallback)
}
