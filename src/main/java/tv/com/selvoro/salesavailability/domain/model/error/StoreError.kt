/*
 * Store failure whose message is prefixed with "Store Error: ".
 */
package tv.com.selvoro.salesavailability.domain.model.error

class StoreError(message: String): SalesAvailabilityError(Type.STORE_ERROR,"Store Error: $message")
