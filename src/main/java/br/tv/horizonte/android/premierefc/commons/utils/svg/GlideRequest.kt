package br.tv.horizonte.android.premierefc.commons.utils.svg

import com.bumptech.glide.RequestBuilder

/**
 * A RequestBuilder whose loads keep the GlideRequest type, so the app's extensions apply to them.
 */
class GlideRequest<TranscodeType>(transcodeClass: Class<TranscodeType>, other: RequestBuilder<*>) :
        RequestBuilder<TranscodeType>(transcodeClass, other) {

    override fun load(string: String?): GlideRequest<TranscodeType> = super.load(string) as GlideRequest<TranscodeType>

    override fun load(resourceId: Int?): GlideRequest<TranscodeType> = super.load(resourceId) as GlideRequest<TranscodeType>
}
