/*
 * Records why a shipment could not be delivered. FailedDeliveryScreen owns the form state (chosen
 * reason, note and photo file). It hands that state to the stateless FailedDeliveryContent, which
 * reports edits back through callbacks. On save, the reason key, note, photo and last known
 * location go to the view model's submit. When the view model's done turns true, the form is
 * replaced by a full-screen result that calls onDone when it finishes.
 */
package uy.dalviren.cadete.ui.failed

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import java.io.File
import uy.dalviren.cadete.ui.common.FullScreenResult
import uy.dalviren.cadete.ui.theme.dsOrange
import uy.dalviren.cadete.ui.theme.dsRed
import uy.dalviren.cadete.util.lastKnownLocationOrNull

@Composable
fun FailedDeliveryScreen(
    shipmentId: Long,
    onDone: () -> Unit,
    viewModel: FailedDeliveryViewModel = viewModel(factory = FailedDeliveryViewModel.Factory(shipmentId)),
) {
    // Set by the view model after submit; this screen only reads it, to decide when to show the
    // result.
    val done by viewModel.done.collectAsState()
    val context = LocalContext.current
    // Holds one REASONS entry, or null until the user picks one: the key is what gets submitted
    // and the label becomes the result subtitle.
    var reason by remember { mutableStateOf<Pair<String, String>?>(null) }
    var note by remember { mutableStateOf("") }
    var photo by remember { mutableStateOf<File?>(null) }
    // The camera writes into pendingPhotoFile, and photo takes it only on success, so a cancelled
    // retake keeps the earlier evidence. Saved, so it outlives a recreation while the camera is open.
    var pendingPhotoFile by rememberSaveable { mutableStateOf<File?>(null) }
    // Kept apart from done so that, once set, the result keeps showing even if done later changes;
    // nothing here ever sets it back to false.
    var showSuccess by remember { mutableStateOf(false) }

    // The captured file only counts as evidence once the camera reports success.
    val takePhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success) photo = pendingPhotoFile
    }

    // Keyed on done, so it reruns each time done changes, but it only ever switches the result on.
    LaunchedEffect(done) {
        if (done) showSuccess = true
    }
    if (showSuccess) {
        FullScreenResult(
            color = dsRed,
            icon = Icons.Filled.Close,
            title = "Entrega no realizada",
            subtitle = reason?.second,
            onFinished = onDone,
        )
        // Returning here keeps the form out of composition while the result shows; when it
        // finishes it hands control to onDone.
        return
    }

    // The lambdas write straight into this screen's state, so the content composable never holds
    // any form data of its own.
    FailedDeliveryContent(
        reason = reason,
        note = note,
        hasPhoto = photo != null,
        onReasonSelected = { reason = it },
        onNoteChange = { note = it },
        onTakePhoto = {
            val f = createCaptureFile(context)
            pendingPhotoFile = f
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f)
            takePhotoLauncher.launch(uri)
        },
        onSave = {
            val r = reason ?: return@FailedDeliveryContent
            val fix = lastKnownLocationOrNull(context)
            viewModel.submit(r.first, note.takeIf { it.isNotBlank() }, photo, fix?.lat, fix?.lng, fix?.accuracyM)
        },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FailedDeliveryContent(
    reason: Pair<String, String>?,
    note: String,
    hasPhoto: Boolean,
    onReasonSelected: (Pair<String, String>) -> Unit,
    onNoteChange: (String) -> Unit,
    onTakePhoto: () -> Unit,
    onSave: () -> Unit,
) {
    // Compared on the key, not the label, so relabelling an entry in REASONS keeps the rule.
    val needsNote = reason?.first == "other"
    // "other" can only be saved with a written note.
    val canSave = reason != null && (!needsNote || note.isNotBlank())
    Scaffold(
        topBar = { TopAppBar(title = { Text("Entrega no realizada") }) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
        ) {
            // weight(1f) gives this scrolling part all height left over after the button, which
            // keeps GUARDAR pinned at the bottom however long the form grows.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("¿Por qué no pudiste hacer la entrega?", style = MaterialTheme.typography.titleMedium)
                // An option shows as selected when its key equals the chosen reason's key, so
                // exactly one or none is marked.
                REASONS.forEach { r ->
                    ReasonOption(
                        label = r.second,
                        selected = reason?.first == r.first,
                        onClick = { onReasonSelected(r) },
                    )
                }
                // Always shown; only its label changes with needsNote, while canSave enforces the
                // requirement.
                OutlinedTextField(
                    value = note,
                    onValueChange = onNoteChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(if (needsNote) "Motivo (obligatorio)" else "Nota (opcional)") },
                )
                // hasPhoto only turns true after a successful capture, so a cancelled camera
                // leaves the label unchanged.
                OutlinedButton(onClick = onTakePhoto) {
                    Text(if (hasPhoto) "EVIDENCIA LISTA ✓" else "TOMAR EVIDENCIA (OPCIONAL)")
                }
                Text("Se reprograma automáticamente para mañana.", color = dsOrange, style = MaterialTheme.typography.bodySmall)
            }
            Button(
                onClick = onSave,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = canSave,
            ) { Text("GUARDAR") }
        }
    }
}

/**
 * Radio row whose whole 56dp height is the touch target.
 */
@Composable
private fun ReasonOption(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onClick is null so the row's selectable handles the tap and accessibility role once,
        // rather than the radio button claiming them too.
        RadioButton(selected = selected, onClick = null)
        Text(label, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Each call makes a fresh file name from System.nanoTime(), so a retake never overwrites the photo
 * already chosen as evidence. mkdirs() does nothing if the folder exists. The folder sits under
 * cacheDir, and FileProvider.getUriForFile throws IllegalArgumentException unless the provider's
 * configured paths cover it.
 */
private fun createCaptureFile(context: android.content.Context): File {
    val dir = File(context.cacheDir, "camera_captures").apply { mkdirs() }
    return File(dir, "failed_${System.nanoTime()}.jpg")
}

// Reason key paired with the label shown to the user.
private val REASONS = listOf(
    "absent" to "No hay nadie en el domicilio",
    "wrong_address" to "Domicilio incorrecto o incompleto",
    "refused" to "Rechazado por el cliente",
    "no_cash" to "No tenía el efectivo",
    "closed" to "Comercio cerrado",
    "other" to "Otro motivo",
)
