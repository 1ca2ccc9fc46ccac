/*
 * Tests SalesAvailabilityInteractor with inline repositories that answer synchronously. The
 * locations repository returns the given locales; the store marks itself queried and returns the
 * given products. check asks about "mensal" and "monthly" and stores whichever of result or error
 * the callback receives, so assertions can run right after it returns.
 */
package tv.com.selvoro.salesavailability.domain

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.com.selvoro.salesavailability.domain.contract.LocationsRepository
import tv.com.selvoro.salesavailability.domain.contract.SalesAvailabilityCallback
import tv.com.selvoro.salesavailability.domain.contract.StoreProductRepository
import tv.com.selvoro.salesavailability.domain.model.Product
import tv.com.selvoro.salesavailability.domain.model.SalesAvailabilityResult
import tv.com.selvoro.salesavailability.domain.model.error.SalesAvailabilityError

class SalesAvailabilityInteractorTest {

    /**
     * Products differ only in currency for these tests: one priced in BRL, one in USD.
     */
    private val brl = Product("mensal", "BRL", "R$ 59,90", "Mensal")
    private val usd = Product("monthly", "USD", "US$ 9.99", "Monthly")

    private var storeQueried = false
    private var result: SalesAvailabilityResult? = null
    private var error: SalesAvailabilityError? = null

    private fun check(locations: List<Locale>, products: List<Product>) {
        val locationsRepository = object : LocationsRepository {
            override fun getLocations(callback: LocationsRepository.Callback) = callback.onSuccess(locations)
        }
        val storeRepository = object : StoreProductRepository {
            override fun getProductDetails(productIds: List<String>, callback: StoreProductRepository.Callback) {
                storeQueried = true
                callback.onSuccess(products)
            }
        }
        SalesAvailabilityInteractor(storeRepository, locationsRepository)
                .checkAvailabilityForProducts(listOf("mensal", "monthly"), object : SalesAvailabilityCallback {
                    override fun onSuccess(result: SalesAvailabilityResult) { this@SalesAvailabilityInteractorTest.result = result }
                    override fun onError(error: SalesAvailabilityError) { this@SalesAvailabilityInteractorTest.error = error }
                })
    }

    @Test
    fun `a product is available when its currency is one of the locations' currencies`() {
        // The Brazilian locale's currency is BRL, so brl is available, usd is not, and not
        // everything is available.
        check(listOf(Locale("pt", "BR")), listOf(brl, usd))

        assertEquals(listOf(brl), result!!.availableProducts)
        assertEquals(listOf(usd), result!!.unavailableProducts)
        assertTrue(result!!.isAvailable("mensal"))
        assertFalse(result!!.isAllAvailable())
    }

    @Test
    fun `no location fails before the store is asked`() {
        // With no locations, a LOCATION error is raised and the store is never queried.
        check(emptyList(), listOf(brl))

        assertEquals(SalesAvailabilityError.Type.LOCATION, error!!.type)
        assertFalse(storeQueried)
    }

    @Test
    fun `no product in the store is reported as not found`() {
        // An empty store answer gives NO_PRODUCT_FOUND, and onSuccess is never called.
        check(listOf(Locale("pt", "BR")), emptyList())

        assertEquals(SalesAvailabilityError.Type.NO_PRODUCT_FOUND, error!!.type)
        assertEquals(null, result)
    }
}
