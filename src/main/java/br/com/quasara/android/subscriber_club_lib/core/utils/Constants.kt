/*
 * Gathers the library's shared constants in one object: string keys such as the team badge, id and
 * name, a header name, status codes separating a created vote (201) from an updated one (200), and
 * numeric error and type codes.
 */
package br.com.quasara.android.subscriber_club_lib.core.utils

object Constants {
    const val TEAM_BADGE: String = "team_badge"
    const val TEAM_ID: String = "team_id"
    const val TEAM_NAME: String = "team_name"
    const val X_PESQUISA_TIMES: String = "X-Pesquisa-Times"
    const val VOTE_SUCCESS: Int = 201
    const val VOTE_UPDATE_SUCCESS: Int = 200
    const val EMPTY_VOTE: Int = 999999
    const val TEAM_LIST_ERROR: Int = 2001
    const val USER_VOTE_ERROR: Int = 2002
    const val ISUPDATE: String = "isUpdate"
    const val TYPE_TEAM: Int = 1
    const val TYPE_EMPTY_TEAM: Int = 2
    const val ANDROID: String = "android"
    const val GLBID_KEY: String = "glbId_key"
    const val RETROFIT_SCL: String = "retrofitSCL"
    const val OKHTTP_SCL: String = "okhttpSCL"
    const val ERROR_CODE: String = "error_code"
    const val PRODUCT_ID: String = "product_id"
}
