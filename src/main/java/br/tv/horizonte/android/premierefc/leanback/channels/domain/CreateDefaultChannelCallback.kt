/*
 * Notified after default-channel setup finishes, whether or not a channel was created.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.domain

interface CreateDefaultChannelCallback {
    fun onSuccess()
}
