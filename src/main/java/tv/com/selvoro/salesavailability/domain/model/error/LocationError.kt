/*
 * Location failure whose message ends with the specific Type name, e.g. "- NO_LOCATIONS_FOUND".
 */
package tv.com.selvoro.salesavailability.domain.model.error

class LocationError(type: Type): SalesAvailabilityError(SalesAvailabilityError.Type.LOCATION,"An error ocurred to retrieve available locations for the products - ${type.name}") {
    enum class Type {
        NO_LOCATIONS_FOUND,
        UNKNOWN_SERVICE_ERROR
    }
}
