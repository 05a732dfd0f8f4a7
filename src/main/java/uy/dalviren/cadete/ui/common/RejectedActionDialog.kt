package uy.dalviren.cadete.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import uy.dalviren.cadete.util.LocationProblem
import uy.dalviren.cadete.util.locationProblem
import uy.dalviren.cadete.util.locationProblemButton
import uy.dalviren.cadete.util.locationProblemText
import uy.dalviren.cadete.util.openLocationFix

/**
 * Diálogo para mostrar una acción rechazada. Si el mensaje menciona `ubicación` o `GPS`,
 * en lugar de mostrar el texto crudo traduce el problema concreto de permisos / GPS del
 * celular a una explicación clara con un botón para arreglarlo.
 */
@Composable
fun RejectedActionDialog(title: String, message: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Solo vale la pena analizar el problema GPS/permisos si el mensaje realmente habla de
    // ubicación; si no, mostrar el mensaje tal cual viene, sin opción de arreglo.
    val gpsProblem = remember(message) {
        // The check ignores case, and the problem is computed only when the message changes, so it
        // is not re-read if GPS or permissions change while the dialog is open.
        if (message.contains("ubicación", ignoreCase = true) || message.contains("GPS", ignoreCase = true)) {
            locationProblem(context)
        } else {
            LocationProblem.NONE
        }
    }
    // When there is no text for the problem (for example when the message never mentioned
    // location), the raw message is shown.
    val displayMessage = locationProblemText(gpsProblem) ?: message
    val buttonText = locationProblemButton(gpsProblem)

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(displayMessage) },
        confirmButton = {
            if (buttonText != null) {
                // The dialog closes first and then the fix screen opens, so the dialog does not
                // stay behind it.
                TextButton(onClick = {
                    onDismiss()
                    openLocationFix(context, gpsProblem)
                }) { Text(buttonText) }
            } else {
                TextButton(onClick = onDismiss) { Text("Entendido") }
            }
        },
        dismissButton = if (buttonText != null) {
            { TextButton(onClick = onDismiss) { Text("Cerrar") } }
        } else {
            null
        },
    )
}

/**
 * Cinta que muestra el problema actual de GPS/permisos de ubicación del celular, con un botón
 * para arreglarlo. No se muestra nada si no hay problema.
 */
@Composable
fun LocationFixBanner(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The problem is read once on first composition; after that, only the resume refresh updates
    // it.
    var problem by remember { mutableStateOf(locationProblem(context)) }
    // Reevaluar al volver a la app por si se apagó/encendió el GPS o se le dio el permiso
    // desde ajustes (mientras el banner está a la vista).
    RefreshOnResume(0L) { problem = locationProblem(context) }

    val text = locationProblemText(problem)
    val buttonText = locationProblemButton(problem)
    // The banner needs both a text and a button label; if either is missing, nothing is drawn.
    if (text == null || buttonText == null) return

    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
    ) {
        Column(
            Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text, color = MaterialTheme.colorScheme.onErrorContainer)
            Button(
                onClick = { openLocationFix(context, problem) },
                modifier = Modifier.padding(top = 8.dp),
            ) { Text(buttonText) }
        }
    }
}
