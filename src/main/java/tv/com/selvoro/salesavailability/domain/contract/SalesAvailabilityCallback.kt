/*
 * Receives the outcome of an availability check: a result on success, or a typed error.
 */
package tv.com.selvoro.salesavailability.domain.contract

import tv.com.selvoro.salesavailability.domain.model.SalesAvailabilityResult
import tv.com.selvoro.salesavailability.domain.model.error.SalesAvailabilityError

interface SalesAvailabilityCallback {
    fun onSuccess(result: SalesAvailabilityResult)
    fun onError(error: SalesAvailabilityError)
}
