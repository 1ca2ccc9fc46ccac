/*
 * One list entry; compravel decides which entry requestProduct returns.
 */
package tv.com.selvoro.commons.api.products

data class ProductResponseModel(
        val produto: String,
        val compravel: Boolean,
        val erro: ProductResponseError? = null
)
