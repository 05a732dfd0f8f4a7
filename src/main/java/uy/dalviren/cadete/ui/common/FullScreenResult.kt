/*
 * Shows a full-screen result on a solid color, with an icon in a white circle, a white title and
 * an optional subtitle, all centered. After `durationMs` it calls `onFinished` once, so the caller
 * decides what comes next (for example, navigating away).
 */
package uy.dalviren.cadete.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun FullScreenResult(
    color: Color,
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    durationMs: Long = 1500,
    onFinished: () -> Unit,
) {
    // Keyed on `Unit`, the timer starts once when this enters composition and recomposition does
    // not restart it, so it keeps the first `durationMs` and `onFinished`. If the screen leaves
    // composition before the delay ends (default 1500 ms), the coroutine is cancelled and
    // `onFinished` never runs.
    LaunchedEffect(Unit) { delay(durationMs); onFinished() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(96.dp)
                    .background(Color.White, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The tint matches the background color, so the icon shows in the screen color on
                // the white circle. A null description leaves the title text as the spoken
                // content.
                Icon(
                    icon,
                    contentDescription = null,
                    tint = color,
                    modifier = Modifier.size(56.dp),
                )
            }
            Text(
                title,
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            // A null subtitle adds no child, so the 16 dp spacing appears only between elements
            // that are present.
            if (subtitle != null) {
                Text(
                    subtitle,
                    color = Color.White,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
