/*
 * Error listing every requested id when the store returned nothing.
 */
package tv.com.selvoro.salesavailability.domain.model.error

class NotFoundProductError(skus: List<String>): SalesAvailabilityError(Type.NO_PRODUCT_FOUND,"No product found in store associated with ProductIds informed: $skus")
