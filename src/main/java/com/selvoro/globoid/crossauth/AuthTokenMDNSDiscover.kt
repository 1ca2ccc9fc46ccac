/*
 * Advertises a local cross-auth offer over DNS-SD through the platform NsdManager, and finds other
 * devices' offers by browsing and resolving with the DNSSDBindable library. The offer's user code,
 * product name and numeric service ID travel as TXT attributes, which registerService writes and
 * resolveService reads back. Each side stops its previous operation before starting a new one, so
 * at most one registration and one browse are active per instance.
 */
package com.selvoro.globoid.crossauth

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.github.druk.dnssd.BrowseListener
import com.github.druk.dnssd.DNSSDBindable
import com.github.druk.dnssd.DNSSDException
import com.github.druk.dnssd.DNSSDService
import com.github.druk.dnssd.ResolveListener
import java.net.ServerSocket

class AuthTokenMDNSDiscover(context: Context, val provider: DeviceInfoProvider) :
    AuthTokenAutoDiscover {

    companion object {
        const val TAG = "AuthTokenAutoDiscover"
        const val USER_CODE_ATTR = "userCode"
        const val PRODUCT_NAME_ATTR = "productName"
        const val SERVICE_ID_ATTR = "serviceId"
        private const val SERVICE_TYPE = "_GloboIDCrossAuth._tcp"
    }

    private val nsdManager: NsdManager = ((context.getSystemService(Context.NSD_SERVICE)) as NsdManager)
    /**
     * One listener instance serves every registration, because NsdManager identifies a
     * registration by its listener, so unregisterService must pass this same object.
     */
    private val registrationListener = NsdResitrationListener()
    private val dnssd = DNSSDBindable(context.applicationContext)
    /**
     * The active browse, kept so stopWaitingForService can stop it; it stays null until the first
     * waitForService.
     */
    private var browseService: DNSSDService? = null

    override fun registerService(productName: String, authToken: CrossAuthToken, serviceId: Int) {
        val serviceInfo = NsdServiceInfo().apply {
            serviceType = SERVICE_TYPE
            serviceName = provider.deviceName
            // Binds a throwaway socket to port 0 to get a free port number from the system, then
            // closes it; the port is only advertised.
            port = ServerSocket(0).use { it.localPort }
            setAttribute(USER_CODE_ATTR, authToken.userCode)
            setAttribute(PRODUCT_NAME_ATTR, productName)
            setAttribute(SERVICE_ID_ATTR, "$serviceId")
        }
        // Clears any earlier registration first, since NsdManager throws when a listener that is
        // still registered is passed to registerService again.
        unregisterService()
        nsdManager.registerService(
            serviceInfo, NsdManager.PROTOCOL_DNS_SD,
            registrationListener
        )
    }

    override fun unregisterService() {
        // Unregistering with a listener that was never registered throws IllegalArgumentException;
        // it is caught and printed so the first registerService call goes through.
        try {
            nsdManager.unregisterService(registrationListener)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    @Throws(DNSSDException::class)
    override fun waitForService(callback: (productName: String, userCode: String, serviceId: Int) -> Unit) {
        stopWaitingForService()
        browseService = dnssd.browse(SERVICE_TYPE, object : BrowseListener {
            override fun serviceFound(
                browser: DNSSDService?,
                flags: Int,
                ifIndex: Int,
                serviceName: String?,
                regType: String?,
                domain: String?
            ) {
                // A found event missing its name, type or domain is dropped without being
                // resolved.
                val name = serviceName?.let { it } ?: run {
                    return
                }
                val type = regType?.let { it } ?: run {
                    return
                }
                val d = domain?.let { it } ?: run {
                    return
                }
                // Browse results carry no TXT data, so each found service is resolved on its own
                // to read its attributes.
                resolveService(flags, ifIndex, name, type, d, callback)
            }

            override fun operationFailed(service: DNSSDService?, errorCode: Int) {
            }

            override fun serviceLost(
                browser: DNSSDService?,
                flags: Int,
                ifIndex: Int,
                serviceName: String?,
                regType: String?,
                domain: String?
            ) {
            }
        })
    }

    override fun stopWaitingForService() {
        browseService?.let {
            it.stop()
        }
    }

    private fun resolveService(
        flags: Int,
        ifIndex: Int,
        serviceName: String,
        regType: String,
        domain: String,
        callback: (productName: String, userCode: String, serviceId: Int) -> Unit
    ) {
        dnssd.resolve(
            flags, ifIndex, serviceName, regType, domain,
            object : ResolveListener {
                override fun operationFailed(service: DNSSDService?, errorCode: Int) {
                }

                override fun serviceResolved(
                    resolver: DNSSDService?,
                    flags: Int,
                    ifIndex: Int,
                    fullName: String?,
                    hostName: String?,
                    port: Int,
                    txtRecord: Map<String, String>?
                ) {
                    txtRecord?.let {
                        // All three attributes are required. The service ID is trimmed and parsed,
                        // so " 12 " gives 12, while "12a" or a missing key drops the result
                        // without calling back.
                        val userCode = it[USER_CODE_ATTR] ?: run { return }
                        val providerName = it[PRODUCT_NAME_ATTR] ?: run { return }
                        val serviceId = it[SERVICE_ID_ATTR]?.trim()?.toIntOrNull() ?: run { return }
                        callback(providerName, userCode, serviceId)
                    }
                }
            }
        )
    }
}
