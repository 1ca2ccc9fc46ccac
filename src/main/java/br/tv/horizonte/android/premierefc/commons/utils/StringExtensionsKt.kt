/*
 * Pure String helpers that reduce text to a lowercase ASCII key, test its characters and length,
 * and build an MD5 hex digest.
 */
package br.tv.horizonte.android.premierefc.commons.utils

import java.math.BigInteger
import java.security.MessageDigest
import java.text.Normalizer

fun String.normalize(): String {
    // NFD splits accents from their letters, so the ASCII filter drops only the marks; for example
    // "São Paulo" becomes "saopaulo".
    val result = Normalizer.normalize(this, Normalizer.Form.NFD)
            .replace("[^\\p{ASCII}]".toRegex(), "")
            .replace("[^\\w+/\\|]".toRegex(), "")
            .replace("\\s+".toRegex(), "")
            .replace("[-]+".toRegex(), "")
            .replace("^-".toRegex(), "")
            .replace("-$".toRegex(), "")

    return result.toLowerCase()
}

fun String.haveSpecialCharacters(): Boolean {
    // Returns true for any character outside ASCII letters and digits, spaces included; an empty
    // string gives false.
    return !"[a-zA-Z0-9]*".toRegex().matches(this)
}

fun String.lenghtIsBetween(min: Int, max: Int): Boolean {
    return this.length in min..max
}

fun String.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    // Signum 1 keeps the digest positive, and padStart restores the leading zeros that
    // toString(16) drops.
    return BigInteger(1, md.digest(this.toByteArray())).toString(16).padStart(32, '0')
}
