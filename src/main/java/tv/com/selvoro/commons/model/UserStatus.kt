/*
 * Three login states, and any name-based lookup must match these lowercase spellings exactly.
 */
package tv.com.selvoro.commons.model

enum class UserStatus{
    logged,logget_not_provisioned,not_logged
}
