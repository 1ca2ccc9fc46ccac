/*
 * Decides which store products can be sold in the user's locations by comparing each product's
 * currency code with the currencies of those locations. A check first fetches locations and stores
 * their currency codes in a field. Only then, from a completion lambda, does it ask the store
 * repository for product details, so the store lookup runs after that field is set. Every outcome,
 * success or any error, reaches the caller through the one SalesAvailabilityCallback passed in.
 */
package tv.com.selvoro.salesavailability.domain

import java.util.Currency
import java.util.Locale
import tv.com.selvoro.salesavailability.domain.contract.LocationsRepository
import tv.com.selvoro.salesavailability.domain.contract.SalesAvailabilityCallback
import tv.com.selvoro.salesavailability.domain.contract.StoreProductRepository
import tv.com.selvoro.salesavailability.domain.model.Product
import tv.com.selvoro.salesavailability.domain.model.SalesAvailabilityResult
import tv.com.selvoro.salesavailability.domain.model.error.LocationError
import tv.com.selvoro.salesavailability.domain.model.error.NotFoundProductError
import tv.com.selvoro.salesavailability.domain.model.error.StoreError

class SalesAvailabilityInteractor(
        private val storeRepository: StoreProductRepository,
        private val locationsRepository: LocationsRepository
) {

    /**
     * Currency codes from the latest successful non-empty location response; empty until then, and
     * replaced rather than merged on each such response.
     */
    private var availableCurrencencies: List<String> = listOf()

    fun checkAvailabilityForProducts(productIds: List<String>,
                                            availabilityCallback: SalesAvailabilityCallback) {

        // The lambda given as completion runs only right after the currency list has been
        // assigned, so the store query always sees the codes for this request's locations.
        locationsRepository.getLocations(locationsServiceCallback(availabilityCallback) {
            storeRepository.getProductDetails(productIds, storeServiceCallback(productIds, availabilityCallback))
        })
    }

    /**
     * Exact code match, e.g. a product priced in "EUR" with locations Germany and Japan (EUR, JPY)
     * is available, while one in "USD" is not.
     */
    private fun isProductAvailable(product: Product): Boolean = availableCurrencencies.contains(product.currencyCode)

    private fun processStoreResult(result: List<Product>, callback: SalesAvailabilityCallback) {
        // Keyed by Product, a data class, so two equal products returned by the store collapse
        // into one entry.
        val productAvailabilityMap: HashMap<Product, Boolean> = hashMapOf()
        result.forEach {
            productAvailabilityMap[it] = isProductAvailable(it)
        }

        callback.onSuccess(SalesAvailabilityResult(productAvailabilityMap))
    }

    private fun storeServiceCallback(skus: List<String>, callback: SalesAvailabilityCallback): StoreProductRepository.Callback {
        return object: StoreProductRepository.Callback {
            override fun onSuccess(details: List<Product>) {
                // An empty detail list becomes NotFoundProductError carrying all requested ids
                // rather than an empty success.
                if(details.isNotEmpty()) processStoreResult(details, callback)
                else callback.onError(NotFoundProductError(skus))
            }

            override fun onError(error: StoreError) {
                // StoreError is already a SalesAvailabilityError, so it is forwarded unchanged.
                callback.onError(error)
            }
        }
    }

    private fun locationsServiceCallback(callback: SalesAvailabilityCallback, completion: () -> Unit): LocationsRepository.Callback {
        return object: LocationsRepository.Callback {
            override fun onSuccess(locations: List<Locale>) {
                // With no locations the flow stops here with NO_LOCATIONS_FOUND and the store is
                // never queried.
                if(locations.isNotEmpty()) {
                    // Locale.US maps to "USD"; Currency.getInstance throws
                    // IllegalArgumentException for a locale without a supported country.
                    availableCurrencencies = locations.map { Currency.getInstance(it).currencyCode }
                    completion()
                }
                else callback.onError(LocationError(LocationError.Type.NO_LOCATIONS_FOUND))
            }

            override fun onError(error: LocationError) {
                callback.onError(error)
            }
        }
    }
}
