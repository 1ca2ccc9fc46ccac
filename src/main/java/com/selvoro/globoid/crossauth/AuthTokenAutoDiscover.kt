package com.selvoro.globoid.crossauth

import com.github.druk.dnssd.DNSSDException

interface AuthTokenAutoDiscover {

    /**
     * Registra o serviço para broadcast
     */
    fun registerService(productName: String, authToken: CrossAuthToken, serviceId: Int)

    /**
     * Para de broadcastar o serviço
     */
    fun unregisterService()

    /**
     * Efetua a busca por novas autenticações
     */
    @Throws(DNSSDException::class)
    fun waitForService(callback: (productName: String, userCode: String, serviceId: Int) -> Unit)

    /**
     * Para de procurar por autenticações cruzadas
     */
    fun stopWaitingForService()
}
