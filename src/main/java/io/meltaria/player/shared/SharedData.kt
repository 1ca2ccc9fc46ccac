/*
 * Mutable string-keyed map whose every operation goes to the wrapped HashMap.
 */
package io.meltaria.player.shared

class SharedData(val sharedData: HashMap<String, Any> = hashMapOf()) :
        MutableMap<String, Any> by sharedData {
}
