package com.selvoro.horizonclient.schema

import org.json.JSONObject

interface SchemaValidator {
    /**
     * Throws when the properties do not follow the schema.
     */
    fun validate(schema: JSONObject, properties: Map<String, Any>)
}
