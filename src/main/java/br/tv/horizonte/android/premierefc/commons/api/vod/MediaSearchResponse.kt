/*
 * Pairs one page of search results with its paging data.
 */
package br.tv.horizonte.android.premierefc.commons.api.vod

data class MediaSearchResponse(val pagination: Pagination, val results: List<SearchResultMedia>)
