/*
 * Renders the applicant's application form in Compose. The form values, option lists, per-field
 * errors, loading state, submit error and saved flag all come from ApplicationFormViewModel flows,
 * and every edit goes back through the view model's setters and toggles. Document and license
 * photos are taken with the system camera into cache files shared through a FileProvider URI. A
 * capture is only recorded once the camera reports success. Submitting passes both recorded photo
 * files, either of which may be null, to viewModel.submit. When the saved flag becomes true, the
 * screen calls onSaved.
 */
package uy.dalviren.cadete.ui.applicant

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import java.io.File
import uy.dalviren.cadete.ui.common.DepartmentZoneChips
import uy.dalviren.cadete.ui.common.VehicleSelector
import uy.dalviren.cadete.ui.common.ZoneGroupChecklist

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ApplicationFormScreen(
    onSaved: () -> Unit,
    viewModel: ApplicationFormViewModel = viewModel()
) {
    // Every input shows its value from form rather than from local text state, so each keystroke
    // round-trips through a setter before the field updates.
    val form by viewModel.form.collectAsState()
    val options by viewModel.options.collectAsState()
    // Errors are looked up by the keys "name", "document_number", "phone" and "vehicle"; an error
    // stored under any other key is not shown on this screen.
    val fieldErrors by viewModel.fieldErrors.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val submitError by viewModel.submitError.collectAsState()
    val saved by viewModel.saved.collectAsState()
    val context = LocalContext.current
    // These hold the capture in flight between launching the camera and its result; documentPhoto
    // and licensePhoto hold only completed captures. All are saved, so a recreation while the
    // camera is open keeps them.
    var pendingTarget by rememberSaveable { mutableStateOf<String?>(null) }
    // File is Serializable, which is what lets rememberSaveable store these values across
    // recreation.
    var pendingFile by rememberSaveable { mutableStateOf<File?>(null) }
    var documentPhoto by rememberSaveable { mutableStateOf<File?>(null) }
    var licensePhoto by rememberSaveable { mutableStateOf<File?>(null) }
    // TakePicture writes into the given URI and reports only a boolean. On success, the pending
    // file becomes that slot's photo. On failure or cancel, the slot keeps its earlier photo, and
    // the pending values are left as they were.
    val takePhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success) {
            // A null or unrecognised target drops the result, so a capture only counts if one of
            // the photo buttons set the target first.
            when (pendingTarget) {
                "document" -> documentPhoto = pendingFile
                "license" -> licensePhoto = pendingFile
            }
        }
    }

    // The effect restarts only when saved changes, so onSaved runs once per change to true rather
    // than on every recomposition; it also runs on first composition if saved is already true.
    LaunchedEffect(saved) { if (saved) onSaved() }

    Scaffold(topBar = { TopAppBar(title = { Text("Postulación") }) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(
                value = form.name,
                onValueChange = { viewModel.setName(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nombre") },
                isError = fieldErrors.containsKey("name")
            )
            fieldErrors["name"]?.let { Text(it, color = MaterialTheme.colorScheme.error) }

            // The email comes from a plain view model property, not a flow, and the no-op change
            // handler means the field cannot be edited here.
            OutlinedTextField(
                value = viewModel.email,
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                label = { Text("Email") }
            )

            OutlinedTextField(
                value = form.documentNumber,
                onValueChange = { viewModel.setDocumentNumber(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Documento") },
                isError = fieldErrors.containsKey("document_number")
            )
            fieldErrors["document_number"]?.let { Text(it, color = MaterialTheme.colorScheme.error) }

            OutlinedTextField(
                value = form.phone,
                onValueChange = { viewModel.setPhone(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Teléfono") },
                isError = fieldErrors.containsKey("phone"),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
            )
            fieldErrors["phone"]?.let { Text(it, color = MaterialTheme.colorScheme.error) }

            // City has no error text beneath it, unlike the other text fields.
            OutlinedTextField(
                value = form.city,
                onValueChange = { viewModel.setCity(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Ciudad") }
            )

            Text("Zonas", style = MaterialTheme.typography.titleMedium)
            // Until options is non-null, the zone, vehicle and availability sections show only
            // their headings.
            options?.zoneGroups?.let { zoneGroups ->
                DepartmentZoneChips(
                    zoneGroups = zoneGroups,
                    selectedIds = form.zoneIds,
                    onToggleGroup = { department -> viewModel.toggleDepartment(department) }
                )
                // Both zone controls read the same form.zoneIds, so toggling a department chip is
                // reflected in the checklist on the next recomposition.
                ZoneGroupChecklist(
                    zoneGroups = zoneGroups,
                    selectedIds = form.zoneIds,
                    onToggle = { zoneId, checked -> viewModel.toggleZone(zoneId, checked) }
                )
            }

            Text("Vehículo", style = MaterialTheme.typography.titleMedium)
            options?.vehicles?.let { VehicleSelector(it, form.vehicle) { selected -> viewModel.setVehicle(selected) } }
            fieldErrors["vehicle"]?.let { Text(it, color = MaterialTheme.colorScheme.error) }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(checked = form.hasOwnVehicle, onCheckedChange = { viewModel.setHasOwnVehicle(it) })
                Text("Tengo vehículo propio")
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(checked = form.hasLicense, onCheckedChange = { viewModel.setHasLicense(it) })
                Text("Tengo libreta de conducir")
            }

            Text("Disponibilidad", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each option is a list where index 0 is the value passed to setAvailability and
                // index 1 is the label. An option with no first element is skipped, and one with
                // no second element uses the value as its label, so ["x"] shows a chip labelled
                // "x".
                options?.availabilities?.forEach { option ->
                    val value = option.getOrNull(0) ?: return@forEach
                    val optionLabel = option.getOrNull(1) ?: value
                    FilterChip(
                        selected = form.availability == value,
                        onClick = { viewModel.setAvailability(value) },
                        label = { Text(optionLabel) }
                    )
                }
            }

            OutlinedTextField(
                value = form.notes,
                onValueChange = { viewModel.setNotes(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Notas") }
            )

            Text("Fotos", style = MaterialTheme.typography.titleMedium)
            // The target and file are set before launching so that the result callback knows which
            // slot the capture belongs to. The URI authority is the package name followed by
            // ".fileprovider".
            OutlinedButton(onClick = {
                pendingTarget = "document"
                pendingFile = createApplicantCaptureFile(context, "document")
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", pendingFile!!)
                takePhotoLauncher.launch(uri)
            }) {
                // The check mark appears only after a capture into this slot has succeeded; a
                // later failed retake keeps the mark.
                Text(if (documentPhoto == null) "Foto del documento" else "Foto del documento ✓")
            }
            OutlinedButton(onClick = {
                pendingTarget = "license"
                pendingFile = createApplicantCaptureFile(context, "license")
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", pendingFile!!)
                takePhotoLauncher.launch(uri)
            }) {
                Text(if (licensePhoto == null) "Foto de la libreta" else "Foto de la libreta ✓")
            }

            // The submit error is shown above the button, apart from the per-field errors.
            submitError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The button is disabled while loading, so a second submit cannot start while one is
            // in flight.
            Button(
                onClick = { viewModel.submit(documentPhoto, licensePhoto) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading
            ) {
                Text(if (loading) "Enviando..." else "Enviar")
            }
        }
    }
}

/**
 * Builds a new path under cacheDir/camera_captures for each capture, creating the directory if it
 * is missing; the mkdirs result is not checked. The JPEG file itself is written by the camera, not
 * here, and nothing in this code deletes old captures.
 */
private fun createApplicantCaptureFile(context: Context, prefix: String): File {
    val dir = File(context.cacheDir, "camera_captures").apply { mkdirs() }
    // The nanoTime suffix keeps repeated captures with the same prefix apart, giving names such as
    // license_<nanos>.jpg.
    return File(dir, "${prefix}_${System.nanoTime()}.jpg")
}
