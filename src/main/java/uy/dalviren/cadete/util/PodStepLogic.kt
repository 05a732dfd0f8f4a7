/*
 * Decides the order of steps: the first step depends on whether a document is required, and after
 * the recipient step any review trigger sends the flow to review before confirmation.
 */
package uy.dalviren.cadete.util

object PodStepLogic {
    enum class Step { WHO_RECEIVES, DOCUMENT, REVIEW, CONFIRM_NO_DOCUMENT }

    sealed class NextAction {
        object ShowSimpleConfirm : NextAction()
        object ShowReview : NextAction()
        object ConfirmNow : NextAction()
    }

    fun initialStep(requiresDocument: Boolean): Step {
        return if (requiresDocument) Step.WHO_RECEIVES else Step.CONFIRM_NO_DOCUMENT
    }

    fun needsReview(
        codAmount: Double?,
        hasDistanceWarning: Boolean,
        locationGood: Boolean,
        mockBlocked: Boolean
    ): Boolean {
        // Review is needed for any positive codAmount (null counts as zero), a distance warning, a
        // poor location, or a mock block.
        return (codAmount ?: 0.0) > 0.0 || hasDistanceWarning || !locationGood || mockBlocked
    }

    fun nextActionAfterRecipient(
        requiresDocument: Boolean,
        codAmount: Double?,
        hasDistanceWarning: Boolean,
        locationGood: Boolean,
        mockBlocked: Boolean
    ): NextAction {
        if (needsReview(codAmount, hasDistanceWarning, locationGood, mockBlocked)) {
            return NextAction.ShowReview
        }
        return if (requiresDocument) NextAction.ConfirmNow else NextAction.ShowSimpleConfirm
    }
}
