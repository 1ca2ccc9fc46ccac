/*
 * Holds a snapshot of one ad's properties plus the ad-unit and account identifiers, and is
 * Serializable so it can be passed between components. A secondary constructor copies the ad
 * fields from an IMA Ad. equals, hashCode and toString are written out by hand over all ten
 * properties.
 */
package com.selvoro.video.player.plugin.container

import com.google.ads.interactivemedia.v3.api.Ad
import com.selvoro.video.player.view.position
import java.io.Serializable

class AdsInfo(
    val id: String,
    val isLinear: Boolean,
    val position: String,
    val isSkippable: Boolean,
    val duration: Double,
    val timeOffset: Double?,
    val unit: String,
    val accountId: String,
    val cmsId: String,
    val customData: String
) : Serializable {
  /**
   * timeOffset becomes null when the ad has no pod info; unit, accountId, cmsId and customData
   * come from the caller, not from the Ad.
   */
  constructor (ad: Ad,
      unit: String,
      accountId: String,
      cmsId: String,
      customData: String) : this(
      id = ad.adId,
      isLinear = ad.isLinear,
      position = ad.position(),
      isSkippable = ad.isSkippable,
      duration = ad.duration,
      timeOffset = ad.adPodInfo?.timeOffset,
      unit = unit,
      accountId = accountId,
      cmsId = cmsId,
      customData = customData)


  override fun equals(other: Any?): Boolean {
    // Identity short-circuit first; any object that is not an AdsInfo, including null, is unequal.
    if (this === other) return true
    if (other !is AdsInfo) return false

    if (id != other.id) return false
    if (isLinear != other.isLinear) return false
    if (position != other.position) return false
    if (isSkippable != other.isSkippable) return false
    if (duration.compareTo(other.duration) != 0) return false
    // boxed comparison, as equals() on Double
    if ((timeOffset as Any?) != (other.timeOffset as Any?)) return false
    if (unit != other.unit) return false
    if (accountId != other.accountId) return false
    if (cmsId != other.cmsId) return false
    if (customData != other.customData) return false

    return true
  }

  override fun hashCode(): Int {
    // Each step multiplies the running value by 31 and adds the next field's hash, with booleans
    // as 1 or 0 and a null timeOffset as 0. It covers the same fields that equals checks, so equal
    // objects hash alike.
    var result = id.hashCode()
    result = 31 * result + (if (isLinear) 1 else 0)
    result = 31 * result + position.hashCode()
    result = 31 * result + (if (isSkippable) 1 else 0)
    result = 31 * result + duration.hashCode()
    result = 31 * result + (timeOffset?.hashCode() ?: 0)
    result = 31 * result + unit.hashCode()
    result = 31 * result + accountId.hashCode()
    result = 31 * result + cmsId.hashCode()
    result = 31 * result + customData.hashCode()
    return result
  }

  override fun toString(): String {
    return "AdsInfo(id=$id, isLinear=$isLinear, position=$position, isSkippable=$isSkippable, duration=$duration, timeOffset=$timeOffset, unit=$unit, accountId=$accountId, cmsId=$cmsId, customData=$customData)"
  }
}
