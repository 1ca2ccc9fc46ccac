/*
 * A throwable for a failed user lookup, keeping the nullable glbId and a message from string
 * resources.
 */
package tv.com.selvoro.sessioncontroller.domain

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.string

class UserNotFoundError(val glbId: String?) :
        Throwable(string(R.string.user_not_found_error_message))
