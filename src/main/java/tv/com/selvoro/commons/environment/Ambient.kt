/*
 * Lists the two build environments, matched by exact constant name.
 */
package tv.com.selvoro.commons.environment

enum class Ambient {
    QA, PROD
}
