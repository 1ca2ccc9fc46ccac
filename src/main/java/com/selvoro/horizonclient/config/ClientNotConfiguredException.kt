/*
 * Exception with a fixed message telling callers to set configuration at application start.
 */
package com.selvoro.horizonclient.config

class ClientNotConfiguredException: Exception("Client is not configured, please set the desired configuration at the start of your application")
