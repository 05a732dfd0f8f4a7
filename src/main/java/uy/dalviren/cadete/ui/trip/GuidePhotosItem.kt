/*
 * Lazy-list item that shows the pending guide photos from the trip state with 12 dp padding and
 * passes the photo callback through unchanged.
 */
package uy.dalviren.cadete.ui.trip

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File

// Item de la lista con las guías pendientes de foto.
private class GuidePhotosItem(private val uiState: TripUiState, private val onGuidePhoto: (Long, File) -> Unit) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // onGuidePhoto is forwarded as it is; this item adds no handling of its own.
        GuidePhotosSection(
            guides = uiState.guidesPending,
            onGuidePhoto = onGuidePhoto,
            modifier = Modifier.padding(12.dp),
        )
    }

}
