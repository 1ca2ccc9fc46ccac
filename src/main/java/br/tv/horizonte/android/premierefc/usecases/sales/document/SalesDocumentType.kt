/*
 * Lists the three documents the sales document screen can load.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.document

enum class SalesDocumentType {
    CONTRACT, USE_TERMS, PRIVACY_POLITICS
}
