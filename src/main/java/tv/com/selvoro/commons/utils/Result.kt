package tv.com.selvoro.commons.utils

/**
 * A paged list answer: the items are under the "results" key.
 */
data class Result<T>(
        val results: List<T>
)
