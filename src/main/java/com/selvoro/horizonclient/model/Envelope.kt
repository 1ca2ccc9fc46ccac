/*
 * Batch of events with sender details. toMap turns it into nested plain maps, converting each
 * event through Event.toMap.
 */
package com.selvoro.horizonclient.model

data class Envelope(
    val instanceId: String,
    val tenant: String,
    val clientType: String,
    val deviceGroup: String,
    val sentTs: Long,
    val actions: List<Event>
) {
    fun toMap(): Map<String, Any> = mapOf(
        "instanceId" to instanceId,
        "tenant" to tenant,
        "clientType" to clientType,
        "deviceGroup" to deviceGroup,
        "sentTs" to sentTs,
        "actions" to actions.map { it.toMap() }
    )
}
