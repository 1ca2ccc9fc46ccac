/*
 * Maps CDN name strings to enum values.
 */
package com.selvoro.video.player.plugin.container

enum class CdnType(val cdnName: String) {
  GLOBO("globo"),
  AKAMAI("akamai");

  companion object {
    /**
     * The match is exact and case-sensitive, so null or an unknown name such as "Akamai" falls
     * back to GLOBO.
     */
    fun fromName(cdnName: String?) = values().filter { it.cdnName == cdnName }.firstOrNull() ?: GLOBO
  }
}
