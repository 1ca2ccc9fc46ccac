/*
 * Store product; equality and hashing use all four fields.
 */
package tv.com.selvoro.salesavailability.domain.model

data class Product(
        val id: String,
        val currencyCode: String,
        val price: String,
        val title: String
)
