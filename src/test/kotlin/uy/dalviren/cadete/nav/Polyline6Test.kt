/*
 * Decodes a fixed polyline at six decimal places and checks each point within 1e-9. It then checks
 * that encoding and then decoding a route gives back the same list.
 */
package uy.dalviren.cadete.nav

import org.junit.Assert.assertEquals
import org.junit.Test
import uy.dalviren.cadete.util.LatLng

class Polyline6Test {
    @Test
    fun decodesSignedMultiChunkDeltasAndRoundTrips() {
        // Google's reference polyline, read at 1e6 precision: one tenth of its 1e5 coordinates
        val decoded = Polyline6.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@")
        val expected = listOf(LatLng(3.85, -12.02), LatLng(4.07, -12.095), LatLng(4.3252, -12.6453))
        assertEquals(expected.size, decoded.size)
        expected.zip(decoded).forEach { (e, d) ->
            assertEquals(e.lat, d.lat, 1e-9)
            assertEquals(e.lng, d.lng, 1e-9)
        }
        val route = listOf(LatLng(-34.905812, -56.191345), LatLng(-34.9011, -56.1645), LatLng(-34.9011, -56.1645))
        // The repeated last point encodes as zero deltas and must still come back as its own
        // point.
        assertEquals(route, Polyline6.decode(Polyline6.encode(route)))
    }
}
