/*
 * Two-valued outcome of the edit profile flow, convertible from its string form or from a boolean.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile

internal enum class EditProfileResult(val value: String) {
    SUCCESS("SUCCESS"), FAILED("FAILED");

    companion object {
        /**
         * The match is exact and case-sensitive, so "success" or any unknown string yields null.
         */
        fun fromValue(value: String): EditProfileResult? {
            return when (value) {
                SUCCESS.value -> SUCCESS
                FAILED.value -> FAILED
                else -> null
            }
        }

        fun fromValue(value: Boolean): EditProfileResult = when (value) {
            true -> SUCCESS
            false -> FAILED
        }
    }
}
