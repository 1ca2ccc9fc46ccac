/*
 * Base Throwable for these errors; type says which stage failed.
 */
package tv.com.selvoro.salesavailability.domain.model.error

open class SalesAvailabilityError(val type: Type, message: String): Throwable(message) {
    enum class Type {
        LOCATION,
        STORE_ERROR,
        NO_PRODUCT_FOUND
    }
}
