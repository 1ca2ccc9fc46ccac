/*
 * An exception whose message always says the ticker is already running.
 */
package com.selvoro.horizonclient.ticker

class TickerAlreadyRunningException : Exception("ticker is already running")
