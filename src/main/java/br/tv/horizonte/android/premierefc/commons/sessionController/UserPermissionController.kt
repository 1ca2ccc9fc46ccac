/*
 * Caches, per service id and user profile, whether the signed-in user is authorized for a service.
 * updatePermissionToServices asks AuthorizationApiClient about each id and stores each answer in
 * SharedPreferences under the id plus the profile's peId. hasPermissionToServiceId later reads
 * that flag back. ProccessList counts the answers and runs the completion once every id has
 * reported.
 */
package br.tv.horizonte.android.premierefc.commons.sessionController

import android.content.Context
import android.content.SharedPreferences

import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.commons.api.authorization.AuthorizationApiClient

import tv.com.selvoro.sessioncontroller.tv.TvSessionController

interface UserPermissionController {
    fun hasPermissionToServiceId(id: String): Boolean
    fun updatePermissionToServices(ids: List<String>, completion: () -> Unit)

    companion object {
        val default: UserPermissionController by lazy { UpdatePermissionControllerImpl() }

        fun updatePermissionToAllProductServices(plusServices: List<String> = listOf(), completion: () -> Unit = {}) {
            val all = ProductService.getAllValues().map { it.toString() }
            // Merges the ProductService ids with the extra ids and drops duplicates through a set,
            // keeping first-seen order; plusServices ["6760","99"] gives
            // ["6760","6761","6589","99"].
            val list = (all + plusServices).toSet().toList()
            default.updatePermissionToServices(list, completion)
        }


        private class UpdatePermissionControllerImpl : UserPermissionController {
            override fun updatePermissionToServices(ids: List<String>, completion: () -> Unit) {
                // With no signed-in user, completion runs at once and nothing is stored.
                val session = sessionController.userData() ?: return completion()
                val listener = ProccessList(ids, completion)
                ids.forEach { id ->
                    authApiClient.getAuthorization(id, session.accessToken) { authorized ->
                        sharedPreferences.edit().putBoolean(id + session.profile.peId, authorized).apply()
                        listener.onComplete(id)
                    }
                }
            }

            private val sharedPreferences: SharedPreferences = PremiereApplication.sharedInstance.getSharedPreferences("UserPermissionController", Context.MODE_PRIVATE)
            private val authApiClient = AuthorizationApiClient()
            private val sessionController = TvSessionController()


            override fun hasPermissionToServiceId(id: String): Boolean {
                // Returns false without reading preferences when there is no user data; an id that
                // was never fetched also reads as false.
                val uid = sessionController.userData()?.profile?.peId ?: return false
                return sharedPreferences.getBoolean(id + uid, false)
            }
        }

        private class ProccessList(proccesses: List<String>, private val completion: () -> Unit) {
            /**
             * Set to null after completion runs, so later onComplete calls do nothing and
             * completion fires at most once.
             */
            private var proccesses: MutableList<String>? = proccesses.toMutableList()

            fun onComplete(proccess: String) {
                // remove deletes only one occurrence, so a duplicated id needs one answer per
                // occurrence before completion runs.
                proccesses?.remove(proccess)
                if (proccesses?.isEmpty() == true) {
                    proccesses = null
                    completion()
                }
            }
        }
    }
}
