/*
 * Models an analytics custom metric as an index and value pair; SimultaneousDevices is the only
 * subtype, with index 1 and value 1.
 */
package br.tv.horizonte.android.premierefc.commons.analytics

sealed class CustomMetric(
    val index: Int,
    val value: Float) {

    object SimultaneousDevices : CustomMetric(1, 1f)


    /**
     * trimMargin strips each line up to its leading '|', which leaves a framed block listing index
     * and value.
     */
    override fun toString(): String {
        return """\n
            |=========================================================
            |CustomMetric:
            |index   - $index
            |value   - $value
            |=========================================================
        """.trimMargin()
    }

}
