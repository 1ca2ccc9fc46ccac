/*
 * Holds one session user's two identifiers, name, photo URL and email.
 */
package tv.com.selvoro.sessioncontroller.tools.userData

data class SessionUser(val globoID: String, val glbID: String, val name: String, val photoURL: String, val email: String)
