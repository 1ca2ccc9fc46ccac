package io.meltaria.player.extensions

import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.Options

fun isChromeless(options: Options): Boolean = options[MeltariaOption.CHROMELESS.value] as? Boolean ?: false
