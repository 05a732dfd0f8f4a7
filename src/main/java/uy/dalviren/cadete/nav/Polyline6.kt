/*
 * Converts between point lists and encoded polyline strings at 1e6 precision. Each point is stored
 * as a latitude delta then a longitude delta, in whole millionths of a degree, relative to the
 * previous point. Each delta is zigzag-mapped to a non-negative number and written as 5-bit
 * chunks, lowest first, with 0x20 marking that more follow.
 */
package uy.dalviren.cadete.nav

import uy.dalviren.cadete.util.LatLng

/** Codificador y decodificador de polilíneas codificadas de Google a precisión 1e6. */
object Polyline6 {

    private const val PRECISION_FACTOR = 1_000_000.0

    fun decode(encoded: String): List<LatLng> {
        val result = ArrayList<LatLng>()
        var index = 0
        var lat = 0L
        var lng = 0L

        while (index < encoded.length) {
            var shift = 0
            var chunk: Int
            var value = 0L
            do {
                // Subtracting 63 recovers the chunk. The string must hold complete
                // latitude/longitude pairs, since reading past its end throws.
                chunk = encoded[index++].code - 63
                value = value or ((chunk and 0x1F).toLong() shl shift)
                shift += 5
            } while (chunk >= 0x20)
            // Odd values are negative: 3 shifts to 1 and inverts to -2, while 4 gives 2.
            val deltaLat = if ((value and 1L) != 0L) (value shr 1).inv() else value shr 1
            lat += deltaLat

            shift = 0
            value = 0L
            do {
                chunk = encoded[index++].code - 63
                value = value or ((chunk and 0x1F).toLong() shl shift)
                shift += 5
            } while (chunk >= 0x20)
            val deltaLng = if ((value and 1L) != 0L) (value shr 1).inv() else value shr 1
            lng += deltaLng

            result.add(LatLng(lat / PRECISION_FACTOR, lng / PRECISION_FACTOR))
        }
        return result
    }

    /** Codifica puntos a polilínea de precisión 1e6. */
    fun encode(points: List<LatLng>): String {
        val sb = StringBuilder()
        var prevLat = 0L
        var prevLng = 0L
        for (p in points) {
            // Deltas come from the rounded values, so rounding error does not build up along the
            // line.
            val lat = Math.round(p.lat * PRECISION_FACTOR)
            val lng = Math.round(p.lng * PRECISION_FACTOR)
            encodeValue(lat - prevLat, sb)
            encodeValue(lng - prevLng, sb)
            prevLat = lat
            prevLng = lng
        }
        return sb.toString()
    }

    private fun encodeValue(delta: Long, sb: StringBuilder) {
        var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
        while (v >= 0x20) {
            // For v = 40, this emits (8 or 0x20) + 63 = 103, then the final append emits 1 + 63 =
            // 64.
            sb.append(((0x20L or (v and 0x1FL)) + 63).toInt().toChar())
            v = v shr 5
        }
        sb.append((v + 63).toInt().toChar())
    }
}
