/*
 * Validates properties against a JSON schema with the everit library, rebuilding the schema on
 * each call. A mismatch throws, which HorizonClient reports as a send failure.
 */
package com.selvoro.horizonclient.schema

import org.everit.json.schema.loader.SchemaLoader
import org.json.JSONObject

class JSONSchemaValidator : SchemaValidator {
    override fun validate(schema: JSONObject, properties: Map<String, Any>) {
        SchemaLoader.load(schema).validate(JSONObject(properties))
    }
}
