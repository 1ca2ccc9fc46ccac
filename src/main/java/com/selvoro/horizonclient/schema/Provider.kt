package com.selvoro.horizonclient.schema

import org.json.JSONObject

interface Provider {
    /**
     * Null until the schema collection holding this id and version is loaded.
     */
    fun getSchema(schemaId: String, version: String): JSONObject?
}
