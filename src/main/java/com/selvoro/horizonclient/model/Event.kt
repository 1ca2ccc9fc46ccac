/*
 * Event record whose id and actionTs default to a random UUID and the creation time in
 * milliseconds. As a result, separately built events differ unless both values are passed in.
 */
package com.selvoro.horizonclient.model

import java.io.Serializable
import java.util.UUID

/**
 * Serializable so that FileStorage can keep pending events, and ordered by actionTs for the
 * repository's recovery.
 */
data class Event(
    val schemaId: String,
    val version: String,
    val category: String,
    val tag: String,
    val label: String,
    val properties: Map<String, Any>,
    val url: String? = null,
    val id: String = UUID.randomUUID().toString(),
    val actionTs: Long = System.currentTimeMillis()
) : Serializable, Comparable<Event> {

    /**
     * Compares by actionTs alone, so two events from the same millisecond compare as 0 even when
     * their contents differ.
     */
    override fun compareTo(other: Event): Int = actionTs.compareTo(other.actionTs)

    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>(
            "id" to id,
            "schemaId" to schemaId,
            "version" to version,
            "category" to category,
            "tag" to tag,
            "label" to label,
            "actionTs" to actionTs,
            "properties" to properties
        )
        // The url key is left out when url is null.
        url?.let { map["url"] = it }
        return map
    }
}
