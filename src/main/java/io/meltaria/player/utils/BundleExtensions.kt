package io.meltaria.player.utils

import android.os.Bundle
import androidx.core.os.bundleOf
import io.meltaria.player.base.AspectRatio
import io.meltaria.player.components.Core

/**
 * Adds the pairs to this bundle and returns it.
 */
fun Bundle.withPayload(vararg payload: Pair<String, Any?>): Bundle = apply { putAll(bundleOf(*payload)) }

/**
 * The aspect ratio a DID_RESIZE payload carries, if any.
 */
fun Bundle?.getAspectRatio(): AspectRatio? = this?.getSerializable(Core.ASPECT_RATIO) as? AspectRatio

val Bundle?.aspectRatio: AspectRatio?
    @JvmName("aspectRatio") get() = getAspectRatio()
