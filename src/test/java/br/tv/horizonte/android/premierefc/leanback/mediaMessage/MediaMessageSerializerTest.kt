/*
 * Round-trips a media message through its pipe-separated text form, starting from a global search
 * result.
 */
package br.tv.horizonte.android.premierefc.leanback.mediaMessage

import br.tv.horizonte.android.premierefc.commons.api.vod.SearchResultMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The media message a global search row carries to the deep link, as text and back. */
class MediaMessageSerializerTest {

    @Test
    fun aSearchResultTravelsAsTextAndComesBackWithItsOpenFlag() {
        // The true passed to SearchResultMedia comes out as a false open flag in the fifth field.
        val subscriber = MediaMessageMapper.mapSearchResultMedia(SearchResultMedia(710033, true, "Jogo completo"))
        assertEquals("SearchResult|710033|null|710033|false", subscriber.serialized())
        assertEquals(subscriber, MediaMessage.deserialize(subscriber.serialized()))
        // The open flag parses "TRUE" as true and "yes" as false. A message with too few fields
        // gives null.
        assertEquals(true, MediaMessage.deserialize("SearchResult|710031|null|710031|TRUE")?.isOpen)
        assertEquals(false, MediaMessage.deserialize("SearchResult|710031|6760|710031|yes")?.isOpen)
        assertNull(MediaMessage.deserialize("SearchResult|710031|true"))
    }
}
