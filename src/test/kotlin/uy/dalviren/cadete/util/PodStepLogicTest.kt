/*
 * Pins down three functions of PodStepLogic: how the first step is picked, when review is forced,
 * and what comes after the recipient step. Each test calls only the object's functions with
 * literal arguments, so the tests share no state and can run in any order.
 */
package uy.dalviren.cadete.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.util.PodStepLogic.NextAction
import uy.dalviren.cadete.util.PodStepLogic.Step

class PodStepLogicTest {
    @Test
    fun firstStepDependsOnTheDocumentRequirement() {
        assertEquals(Step.WHO_RECEIVES, PodStepLogic.initialStep(requiresDocument = true))
        assertEquals(Step.CONFIRM_NO_DOCUMENT, PodStepLogic.initialStep(requiresDocument = false))
    }

    @Test
    fun anyRiskForcesTheReview() {
        // Going by these cases, a null or zero amount is not a risk on its own. A positive amount,
        // a true second flag, a false third flag or a true fourth flag each forces review.
        assertFalse(PodStepLogic.needsReview(null, false, true, false))
        assertFalse(PodStepLogic.needsReview(0.0, false, true, false))
        assertTrue(PodStepLogic.needsReview(350.0, false, true, false))
        assertTrue(PodStepLogic.needsReview(null, true, true, false))
        assertTrue(PodStepLogic.needsReview(null, false, false, false))
        assertTrue(PodStepLogic.needsReview(null, false, true, true))
    }

    @Test
    fun afterTheRecipientReviewConfirmOrSimpleConfirm() {
        // Risky inputs give ShowReview whatever the first flag is. Without risk, the first flag
        // picks ConfirmNow when true and ShowSimpleConfirm when false.
        assertEquals(NextAction.ShowReview, PodStepLogic.nextActionAfterRecipient(true, 100.0, false, true, false))
        assertEquals(NextAction.ShowReview, PodStepLogic.nextActionAfterRecipient(false, null, true, true, false))
        assertEquals(NextAction.ConfirmNow, PodStepLogic.nextActionAfterRecipient(true, null, false, true, false))
        assertEquals(NextAction.ShowSimpleConfirm, PodStepLogic.nextActionAfterRecipient(false, null, false, true, false))
    }
}
