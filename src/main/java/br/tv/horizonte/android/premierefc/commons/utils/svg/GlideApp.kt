package br.tv.horizonte.android.premierefc.commons.utils.svg

import android.content.Context
import com.bumptech.glide.Glide

/**
 * Entry point for Glide requests that go through the app's AppGlideModule, as Glide's annotation
 * processor would generate it: the module's components are registered once, before the first
 * request.
 */
object GlideApp {

    private var registered = false

    @Synchronized
    fun with(context: Context): GlideRequests {
        val glide = Glide.get(context)
        if (!registered) {
            AppGlideModule().registerComponents(context.applicationContext, glide, glide.registry)
            registered = true
        }
        return GlideRequests(Glide.with(context))
    }
}
