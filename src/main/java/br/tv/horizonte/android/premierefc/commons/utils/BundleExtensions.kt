/*
 * Converts between Bundle and PersistableBundle. toPersistableBundle copies only the value types
 * handled below and silently skips null values and every other type. toBundle copies all entries
 * back with putAll.
 */
package br.tv.horizonte.android.premierefc.commons.utils

import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle

import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun Bundle.toPersistableBundle(): PersistableBundle {
    val pb = PersistableBundle()
    keySet().forEach { key ->
        val value = get(key) ?: return@forEach
        when (value) {
            is String -> pb.putString(key, value)
            is Long -> pb.putLong(key, value)
            is Int -> pb.putInt(key, value)
            is Double -> pb.putDouble(key, value)
            is IntArray -> pb.putIntArray(key, value)
            is LongArray -> pb.putLongArray(key, value)
            is DoubleArray -> pb.putDoubleArray(key, value)
            is BooleanArray -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) pb.putBooleanArray(key, value)
            is Boolean -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) pb.putBoolean(key, value)
            is Array<*> -> if (value.isArrayOf<String>()) pb.putStringArray(key, value as Array<String>)
            is PersistableBundle -> pb.putPersistableBundle(key, value)
        }
    }
    return pb
}

fun PersistableBundle.toBundle(): Bundle {
    val b = Bundle()
    b.putAll(this)
    return b
}
