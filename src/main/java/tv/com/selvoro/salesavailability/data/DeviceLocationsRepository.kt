package tv.com.selvoro.salesavailability.data

import android.os.LocaleList
import tv.com.selvoro.salesavailability.domain.contract.LocationsRepository

/**
 * The device's locales, in the order of its settings.
 */
class DeviceLocationsRepository : LocationsRepository {

    override fun getLocations(callback: LocationsRepository.Callback) {
        val locales = LocaleList.getDefault()
        callback.onSuccess((0 until locales.size()).map { locales[it] })
    }
}
