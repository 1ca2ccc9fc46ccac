package com.selvoro.globoid.crossauth

data class CrossAuthToken(
    val userCode: String,
    val token: String,
    val globoUser: GloboUser? = null,
    val status: CrossAuthStatus = CrossAuthStatus.PENDING
) {
    /**
     * Construtor que copia o authToken atual atualiza o globousuario e o status
     */
    constructor(authToken: CrossAuthToken, globoUser: GloboUser?, status: CrossAuthStatus) :
            this(authToken.userCode, authToken.token, globoUser, status)
}
