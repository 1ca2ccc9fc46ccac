/*
 * Captures one ad's metadata together with caller-supplied reporting fields in a serializable
 * value object. The secondary constructor reads everything from an IMA Ad, while the primary one
 * takes the values directly. equals, hashCode and toString all cover the same nineteen properties,
 * the private ones included, so two instances built from equal data compare and hash alike.
 */
package com.selvoro.video.player.internal

import com.google.ads.interactivemedia.v3.api.Ad

import java.io.Serializable

/**
 * timeOffset is the only nullable number; the four reporting strings unit, accountId, cmsId and
 * customData can never be null.
 */
class AdInfo(
    val id: String,
    val isLinear: Boolean,
    val position: String,
    val isSkippable: Boolean,
    val duration: Int,
    val timeOffset: Int?,
    val unit: String,
    val accountId: String,
    val cmsId: String,
    val customData: String,
    private val description: String?,
    private val adSystem: String?,
    private val adWrapperCreativeIds: List<String>?,
    private val adWrapperIds: List<String>?,
    private val adWrapperSystems: List<String>?,
    private val adPosition: Int,
    private val creativeId: String?,
    private val adBreakMaxDuration: Double,
    private val adBreakIndex: Int
) : Serializable {
    /**
     * Empty-string defaults let callers omit the reporting fields. Durations are truncated by
     * toInt, so an ad duration of 15.9 becomes 15. The wrapper arrays are copied into lists so
     * that equality compares their contents rather than array identity.
     */
    constructor(
        ad: Ad,
        unit: String = "",
        accountId: String = "",
        cmsId: String = "",
        customData: String = ""
    ) : this(
        ad.adId,
        ad.isLinear,
        AdPositionHelper.resolvePosition(ad),
        ad.isSkippable,
        ad.duration.toInt(),
        ad.adPodInfo?.timeOffset?.toInt(),
        unit,
        accountId,
        cmsId,
        customData,
        ad.description,
        ad.adSystem,
        ad.adWrapperCreativeIds?.toList(),
        ad.adWrapperIds?.toList(),
        ad.adWrapperSystems?.toList(),
        ad.adPodInfo.adPosition,
        ad.creativeId,
        ad.adPodInfo.maxDuration,
        ad.adPodInfo.podIndex
    )

    /**
     * Compares field by field; the wrapper lists match element by element, and nullable fields
     * match when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdInfo) return false

        if (id != other.id) return false
        if (isLinear != other.isLinear) return false
        if (position != other.position) return false
        if (isSkippable != other.isSkippable) return false
        if (duration != other.duration) return false
        if (timeOffset != other.timeOffset) return false
        if (unit != other.unit) return false
        if (accountId != other.accountId) return false
        if (cmsId != other.cmsId) return false
        if (customData != other.customData) return false
        if (description != other.description) return false
        if (adSystem != other.adSystem) return false
        if (adWrapperCreativeIds != other.adWrapperCreativeIds) return false
        if (adWrapperIds != other.adWrapperIds) return false
        if (adWrapperSystems != other.adWrapperSystems) return false
        if (adPosition != other.adPosition) return false
        if (creativeId != other.creativeId) return false
        // compareTo is used instead of == so that NaN equals NaN and 0.0 differs from -0.0, which
        // matches how Double.hashCode treats those values below.
        if (adBreakMaxDuration.compareTo(other.adBreakMaxDuration) != 0) return false
        if (adBreakIndex != other.adBreakIndex) return false
        return true
    }

    /**
     * Combines the same fields in the same order as equals, using the multiply-by-31 scheme.
     * Booleans contribute 1 or 0 and null fields contribute 0, so equal objects always produce
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (if (isLinear) 1 else 0)
        result = 31 * result + position.hashCode()
        result = 31 * result + (if (isSkippable) 1 else 0)
        result = 31 * result + duration
        result = 31 * result + (timeOffset?.hashCode() ?: 0)
        result = 31 * result + unit.hashCode()
        result = 31 * result + accountId.hashCode()
        result = 31 * result + cmsId.hashCode()
        result = 31 * result + customData.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (adSystem?.hashCode() ?: 0)
        result = 31 * result + (adWrapperCreativeIds?.hashCode() ?: 0)
        result = 31 * result + (adWrapperIds?.hashCode() ?: 0)
        result = 31 * result + (adWrapperSystems?.hashCode() ?: 0)
        result = 31 * result + adPosition
        result = 31 * result + (creativeId?.hashCode() ?: 0)
        result = 31 * result + adBreakMaxDuration.hashCode()
        result = 31 * result + adBreakIndex
        return result
    }

    /**
     * Lists every field, the private ones included, under the label AdsInfo.
     */
    override fun toString(): String {
        return "AdsInfo(id=$id, isLinear=$isLinear, position=$position, isSkippable=$isSkippable, " +
                "duration=$duration, timeOffset=$timeOffset, unit=$unit, accountId=$accountId, " +
                "cmsId=$cmsId, customData=$customData, description=$description, " +
                "adSystem=$adSystem, adWrapperCreativeIds=$adWrapperCreativeIds, " +
                "adWrapperIds=$adWrapperIds, adWrapperSystems=$adWrapperSystems, adPosition=$adPosition, " +
                "creativeId=$creativeId, adBreakMaxDuration=$adBreakMaxDuration, adBreakIndex=$adBreakIndex)"
    }
}
