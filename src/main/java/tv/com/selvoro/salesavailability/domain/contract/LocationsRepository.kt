/*
 * Asynchronous source of the locations whose currencies decide availability; results and failures
 * return through Callback.
 */
package tv.com.selvoro.salesavailability.domain.contract

import java.util.Locale
import tv.com.selvoro.salesavailability.domain.model.error.LocationError

interface LocationsRepository {

    interface Callback {
        fun onSuccess(locations: List<Locale>)
        fun onError(error: LocationError)
    }

    fun getLocations(callback: Callback)

}
