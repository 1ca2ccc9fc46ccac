// Stand-in for Streamroot DNA's stats callback (io.streamroot.dna:dna-core), which Maven Central
// does not serve.
package io.streamroot.dna.core

interface InformationCallback {
    fun onInformation(state: State, cdn: Long, dna: Long, upload: Long, peers: Int)
}
