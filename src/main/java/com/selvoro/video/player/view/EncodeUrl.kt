package com.selvoro.video.player.view

import java.net.URLEncoder

/**
 * The value as a URL query component (UTF-8, spaces as "+").
 */
internal fun encodeUrl(value: String): String = URLEncoder.encode(value, "UTF-8")
