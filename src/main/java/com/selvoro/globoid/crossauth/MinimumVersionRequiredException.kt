/*
 * Exception whose message gives both the required and the current version.
 */
package com.selvoro.globoid.crossauth

class MinimumVersionRequiredException(minimumVersion: Int, currentVersion: Int) :
    Exception("Minimum SDK version $minimumVersion required, current is $currentVersion")
