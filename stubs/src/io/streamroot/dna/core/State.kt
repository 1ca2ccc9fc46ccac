// Stand-in for Streamroot DNA's client state (io.streamroot.dna:dna-core), which Maven Central does
// not serve.
package io.streamroot.dna.core

enum class State {
    STARTING,
    RUNNING,
    STOPPED
}
