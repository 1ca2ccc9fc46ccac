/*
 * Holds the app-wide Ambient, set from a string resource.
 */
package tv.com.selvoro.commons.environment

import android.content.Context

import tv.com.selvoro.commons.R

object Environment {

    lateinit var ambient: Ambient
        private set

    fun setupEnvironment(context: Context) {
        val environmentStringName = context.getString(R.string.environment)
        // Throws unless the resource text exactly matches QA or PROD, and reading ambient before
        // this call throws too.
        ambient = Ambient.valueOf(environmentStringName)
    }


}
