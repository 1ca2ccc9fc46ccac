/*
 * Holds the settings given at construction (device group, tenant, environment, optional
 * advertising id). It also holds shared constants: resource names, storage file names, bulk and
 * buffer sizes, and retry delays named in milliseconds.
 */
package com.selvoro.horizonclient.config

class HorizonConfig constructor(
    val deviceGroup: String,
    val tenant: String,
    val horizonEnvironment: HorizonEnvironment,
    val advertisingId: String? = null
) {
    companion object {
        val EVENT_RESOURCE = "event"
        val SCHEMA_RESOURCE = "schemas"
        val HORIZON_CLIENT_TYPE = "android"
        val ACTIONS_FILENAME = "actions-storage"
        val IDENTIFICATION_RESOURCE = "id"
        val SCHEMAS_FILENAME = "horizon-schemas-storage"
        val ANONYMOUS_FILENAME = "anonymous-token-storage"
        val HORIZON_CALLBACK_STACK_LIMIT = 100
        val EVENTS_BULK_SIZE = 10
        /**
         * Read by DependencyInjection as the capacity argument of EventsRepository.
         */
        val EVENTS_BUFFER_SIZE = 8000
        val EVENTS_SENDER_INTERVAL = 10_000L
        val SCHEMA_LOAD_COLLECTION_RETRY_AFTER_MSECS = 10_000L
        val ANONYMOUS_HSID_RETRY_AFTER_MSECS = 5_000L
    }
}
