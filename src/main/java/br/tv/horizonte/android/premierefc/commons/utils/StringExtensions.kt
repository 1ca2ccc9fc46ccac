/*
 * String helpers for accent-free compact normalization, alphanumeric checks, inclusive length
 * ranges and MD5 hex digests.
 */
package br.tv.horizonte.android.premierefc.commons.utils

import java.math.BigInteger
import java.security.MessageDigest
import java.text.Normalizer
import java.util.Locale

fun String.normalize(): String {
    // NFD splits accented letters into a base letter plus marks, which the non-ASCII filter drops.
    // So "Ação Rápida" becomes "AcaoRapida", and lowercasing then gives "acaorapida".
    val nrdForm = this.let { Normalizer.normalize(it, Normalizer.Form.NFD) }.replace(
        "[^\\p{ASCII}]".toRegex(),
        ""
    ).replace("[^\\w+/\\|]".toRegex(), "").replace("\\s+".toRegex(), "").replace("[-]+".toRegex(), "")
        .replace("^-".toRegex(), "").replace("-$".toRegex(), "")

    return nrdForm.lowercase(Locale.getDefault())
}

fun String.haveSpecialCharacters(): Boolean {
    // The empty string matches, so it reports no special characters.
    val regex = "[a-zA-Z0-9]*"
    return !this.matches(regex.toRegex())
}

fun String.lenghtIsBetween(min: Int, max: Int): Boolean {
    return this.length in min..max
}

fun String.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    // BigInteger drops leading zeros, so padStart restores a fixed 32 hex digits.
    return BigInteger(1, md.digest(this.toByteArray())).toString(16).padStart(32, '0')
}
