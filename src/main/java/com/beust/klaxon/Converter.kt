/*
 * Contract for custom JSON conversion: choosing a class, writing a value, and rebuilding one from
 * JsonValue.
 */
package com.beust.klaxon

import java.lang.reflect.InvocationTargetException

interface Converter {
    fun canConvert(cls: Class<*>): Boolean
    fun toJson(value: Any?): String
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun fromJson(jv: JsonValue): Any?
}
