/*
 * Stores a Serializable in the fragment's arguments, creating an empty Bundle first when none
 * exists so the value is kept.
 */
package br.tv.horizonte.android.premierefc.commons.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import java.io.Serializable

fun Fragment.putSerializable(key: String, value: Serializable) {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments?.putSerializable(key, value)
}
