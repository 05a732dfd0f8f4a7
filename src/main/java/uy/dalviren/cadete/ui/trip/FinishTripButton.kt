/*
 * Draws the full-width finish-trip button and runs the supplied callback on each tap.
 */
package uy.dalviren.cadete.ui.trip

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Botón de terminar viaje, a todo el ancho y por encima de la barra de navegación.
 */
internal class FinishTripButton(private val onFinishTripClick: () -> Unit) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The modifiers apply in order: navigation-bar inset padding first, then full width, then
        // a 16 dp margin, so the button stays clear of the system bar.
        Button(
            onClick = onFinishTripClick,
            modifier = Modifier
                .navigationBarsPadding()
                .fillMaxWidth()
                .padding(16.dp),
            content = { Text("Terminar viaje") },
        )
    }

}
