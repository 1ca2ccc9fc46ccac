package io.meltaria.player.base

/**
 * The source to play, its MIME type and the other options, keyed by name. Map operations go to
 * the options map, so options[key] reads and writes the same values as options.options[key].
 */
class Options(
    var source: String? = null,
    var mimeType: String? = null,
    val options: HashMap<String, Any> = hashMapOf()
) : MutableMap<String, Any> by options
