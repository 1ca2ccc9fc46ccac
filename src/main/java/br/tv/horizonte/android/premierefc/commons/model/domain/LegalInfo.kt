/*
 * Holds two legal text fields, a description and a contract.
 */
package br.tv.horizonte.android.premierefc.commons.model.domain

data class LegalInfo(
    val description: String,
    val contract: String
)
