/*
 * Checks which spoken text VoiceCue gives for a maneuver at a series of distances. Long legs get a
 * far cue and a near cue, and legs under 300 m get only the near cue. A missing text falls back to
 * the instruction. A new maneuver resets the cues, and arrival is announced once. texts always
 * passes arrived as false.
 */
package uy.dalviren.cadete.nav

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VoiceCueTest {
    private fun m(i: Int, legM: Double, pre: String? = "pre$i", post: String? = "post$i") =
        RouteManeuver(i, 9, "ins$i", pre, post, emptyList(), 0, 1, legM, 60.0)

    private fun VoiceCue.texts(man: RouteManeuver, vararg d: Double) = d.map { cueFor(man, it, false)?.text }

    @Test
    fun longLegGetsFarThenNearCueOnceEach() {
        val cue = VoiceCue()
        // On an 800 m leg the far cue is said at 250 m and the near cue at 60 m. At 400, 100 and
        // 10 m nothing is said, and each cue is said only once.
        assertEquals(listOf(null, "pre0", null, "post0", null), cue.texts(m(0, 800.0), 400.0, 250.0, 100.0, 60.0, 10.0))
    }

    @Test
    fun shortLegGetsOnlyNearCueAndTextFallsBackToInstruction() {
        assertEquals(listOf(null, "ins1", null), VoiceCue().texts(m(1, 299.0, post = null), 200.0, 50.0, 20.0))
        assertEquals(listOf("ins2"), VoiceCue().texts(m(2, 500.0, pre = null), 240.0))
    }

    @Test
    fun newManeuverResetsFlagsAndArrivalIsAnnouncedOnce() {
        val cue = VoiceCue()
        cue.texts(m(0, 800.0), 200.0, 50.0)
        assertEquals(listOf("pre1", "post1"), cue.texts(m(1, 800.0), 200.0, 50.0))
        val arrive = cue.cueFor(m(1, 800.0), 0.0, true)!!
        assertEquals("Llegaste a destino." to VoiceCueLevel.ARRIVE, arrive.text to arrive.level)
        assertNull(cue.cueFor(m(1, 800.0), 0.0, true))
    }
}
