/*
 * Splits a product-to-availability map into available and unavailable lists once, at construction.
 */
package tv.com.selvoro.salesavailability.domain.model

class SalesAvailabilityResult(productAvailability: HashMap<Product, Boolean>) {

    val availableProducts = productAvailability.filter { (_, isAvailable) ->
        isAvailable
    }.keys.toList()

    val unavailableProducts = productAvailability.filter { (_, isAvailable) ->
        !isAvailable
    }.keys.toList()

    /**
     * False for an empty map, since at least one available product is required.
     */
    fun isAllAvailable(): Boolean = unavailableProducts.isEmpty() && availableProducts.isNotEmpty()

    /**
     * Matches by id alone.
     */
    fun isAvailable(productId: String): Boolean = availableProducts.any { it.id ==  productId }

}
