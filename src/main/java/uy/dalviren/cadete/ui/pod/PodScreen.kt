/*
 * Runs proof of delivery for one shipment: it starts the view model's location tracking and feeds
 * it fixes, then walks the courier through choosing who receives, entering a document and
 * confirming. The current step and the form fields live in composable state and go to callback
 * objects that act on the view model. `advanceAfterRecipient` picks the step after the document;
 * its State parameters are read only when it runs, so it sees the latest location and shipment
 * values. Once `done` turns true the whole screen becomes the result view, and while a submit is
 * running a dialog covers it.
 */
package uy.dalviren.cadete.ui.pod

import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import java.io.File
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.ui.common.FullScreenResult
import uy.dalviren.cadete.ui.common.RejectedActionDialog
import uy.dalviren.cadete.ui.theme.dsGreenDark
import uy.dalviren.cadete.ui.theme.dsOrange
import uy.dalviren.cadete.ui.theme.dsRed
import uy.dalviren.cadete.ui.theme.dsTopAppBarColors
import uy.dalviren.cadete.util.PodStepLogic
import uy.dalviren.cadete.util.RecipientCheckDisplay
import uy.dalviren.cadete.util.formatMoney

/**
 * Prueba de entrega de un envío: ubicación del cadete, quién recibe, documento, revisión y
 * confirmación. [shipmentId] es el id del envío de la ruta "pod/{id}".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PodScreen(
    shipmentId: Long,
    onBack: () -> Unit,
    onIncident: (Long) -> Unit,
    onReschedule: (Long) -> Unit,
    viewModel: PodViewModel = viewModel(factory = PodViewModel.Factory(shipmentId)),
) {
    val context = LocalContext.current
    // These four are kept as State objects rather than delegated values, because they are handed
    // to the document-entered action and read later through `.value`, not frozen at this
    // composition.
    val shipment = viewModel.shipment.collectAsState()
    val distanceWarning = viewModel.distanceWarning.collectAsState()
    val locationStatus = viewModel.locationStatus.collectAsState()
    val mockBlocked = viewModel.mockBlocked.collectAsState()
    // Delegated values are read at composition, so they drive what is drawn and which controls are
    // enabled.
    val locationStatusText by viewModel.locationStatusText.collectAsState()
    val confirmLocationReady by viewModel.confirmLocationReady.collectAsState()
    val recipient by viewModel.recipient.collectAsState()
    val recipientCheckState by viewModel.recipientCheckState.collectAsState()
    val submitError by viewModel.submitError.collectAsState()
    val submitting by viewModel.submitting.collectAsState()
    val deliveryRejected by viewModel.deliveryRejected.collectAsState()
    val done by viewModel.done.collectAsState()

    // The first step depends on the shipment, so it is set again once the cached shipment loads.
    val step = remember(shipment.value?.requiresDocument) {
        // While the shipment is loading, `requiresDocument` is taken as true. When the loaded
        // value differs, the key changes and the step starts over, which drops any step already
        // reached.
        mutableStateOf(PodStepLogic.initialStep(shipment.value?.requiresDocument ?: true))
    }
    // These use plain remember, so a recreation clears the choice, the typed amounts and the guide
    // photo.
    val receivesOtherPerson = remember { mutableStateOf(false) }
    val codText = remember { mutableStateOf("") }
    val freightPaidText = remember { mutableStateOf("") }
    val guidePhoto = remember { mutableStateOf<File?>(null) }
    // Saved, so a capture in flight outlives a recreation while the camera is open.
    val pendingGuideFile = rememberSaveable { mutableStateOf<File?>(null) }

    // The captured file only becomes the guide photo once the camera reports success.
    val takeGuideLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok) guidePhoto.value = pendingGuideFile.value
    }

    // Keyed on the view model, so `startLocating` runs once per view model instance and not on
    // every recomposition. The returned object handles disposal.
    DisposableEffect(viewModel) {
        viewModel.startLocating()
        StopLocatingDisposer(viewModel)
    }
    // Fused location when Play services are there; otherwise the platform LocationManager, as
    // the location service does.
    DisposableEffect(viewModel) {
        // Play services availability is checked once each time this effect starts, and that picks
        // the fix source for the life of the screen.
        val gms = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        if (gms == ConnectionResult.SUCCESS) {
            val fusedClient = LocationServices.getFusedLocationProviderClient(context)
            // The token lets disposal cancel a one-shot `getCurrentLocation` request that is still
            // pending.
            val cancellationTokenSource = CancellationTokenSource()
            var callback: LocationCallback? = null
            try {
                val onFix = LocationFixListener(viewModel)
                // A one-shot high-accuracy request can give an early fix, while the repeating
                // request below keeps fixes coming.
                fusedClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, cancellationTokenSource.token)
                    .addOnSuccessListener { onFix(it) }
                // Asks for a fix about every 2000 ms at high accuracy.
                val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2_000L).build()
                val updates = LocationFixCallback(viewModel)
                fusedClient.requestLocationUpdates(request, updates, Looper.getMainLooper())
                // The callback is set only after `requestLocationUpdates` returns, so if a
                // SecurityException is thrown the disposer receives null.
                callback = updates
            } catch (_: SecurityException) {
                // Without location permission the status stays "Ubicando…" until the timeout.
            }
            // This is the last expression of the branch, so it becomes the effect's disposal
            // result.
            LocationUpdatesDisposer(cancellationTokenSource, callback, fusedClient)
        } else {
            // `getSystemService` can return null, and then every `manager?.` call below does
            // nothing.
            val manager = ContextCompat.getSystemService(context, LocationManager::class.java)
            val onFix = LocationFixListener(viewModel)
            val listener = LocationListener { onFix(it) }
            // Both providers share one listener. A provider that fails, through missing permission
            // or an IllegalArgumentException from `requestLocationUpdates`, is skipped and the
            // other is still tried. A minimum distance of 0f asks for updates every 2 s even when
            // the courier is standing still.
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                try {
                    manager?.requestLocationUpdates(provider, 2_000L, 0f, listener, Looper.getMainLooper())
                } catch (_: SecurityException) {
                } catch (_: IllegalArgumentException) {
                }
            }
            // Since both registrations share the same listener, this one call removes both.
            onDispose { manager?.removeUpdates(listener) }
        }
    }

    // Returning here leaves out the Scaffold and both dialogs, so only the result shows, and it
    // finishes by calling `onBack`.
    if (done) {
        FullScreenResult(
            color = dsGreenDark,
            icon = Icons.Filled.Check,
            title = "Entrega registrada",
            subtitle = shipment.value?.name,
            onFinished = onBack,
        )
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(shipment.value?.name?.let { "Entregar $it" } ?: "Entregar") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Volver")
                    }
                },
                colors = dsTopAppBarColors(),
            )
        },
    ) { padding ->
        val s = shipment.value
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Drawn before the load check, so location status shows even while the shipment is
            // still loading.
            LocationPanel(locationStatusText, distanceWarning.value, mockBlocked.value)
            if (s == null) {
                Text("Cargando…")
                // Ends the column early, so the error text and both buttons below stay hidden
                // until the shipment loads.
                return@Column
            }
            when (step.value) {
                PodStepLogic.Step.WHO_RECEIVES -> WhoReceivesStep(s, ReceivesOtherPersonChange(receivesOtherPerson, step))
                // The document step gets the State objects directly, so the action reads the
                // current warning, status and mock flag when the courier taps Continue.
                PodStepLogic.Step.DOCUMENT -> DocumentStep(
                    receivesOtherPerson = receivesOtherPerson.value,
                    checkState = recipientCheckState,
                    onCiChanged = CiChange(viewModel),
                    onOtherDocument = ClearRecipientCheckAction(viewModel),
                    onEntered = DocumentEnteredAction(viewModel, shipment, step, distanceWarning, locationStatus, mockBlocked),
                )
                // REVIEW and CONFIRM_NO_DOCUMENT share one form, and `review` changes only its
                // title. The recipient line comes out like "Documento: 1234567 (name)", without
                // the part in brackets when there is no name, and it becomes null when there is no
                // recipient or no document. On confirm, a shipment with codAmount 2.5 takes the
                // COD action, while null or 0.0 takes the plain action with the guide photo and
                // freight text.
                PodStepLogic.Step.REVIEW, PodStepLogic.Step.CONFIRM_NO_DOCUMENT -> ConfirmStep(
                    shipment = s,
                    review = step.value == PodStepLogic.Step.REVIEW,
                    recipientText = recipient?.let { r ->
                        r.document?.let { "Documento: $it" + (r.name?.let { n -> " ($n)" } ?: "") }
                    },
                    codText = codText,
                    freightPaidText = freightPaidText,
                    hasGuidePhoto = guidePhoto.value != null,
                    onTakeGuide = GuideCaptureAction(context, takeGuideLauncher, pendingGuideFile),
                    onChangeDocument = ResetToDocumentStep(viewModel, step),
                    confirmEnabled = confirmLocationReady && !mockBlocked.value && !submitting,
                    onConfirm = {
                        // Without the document step nobody was identified yet: the one receiving is
                        // recorded without a document.
                        if (recipient == null) viewModel.onDocumentEntered(null, false)
                        if ((s.codAmount ?: 0.0) > 0) ConfirmCodDeliveryAction(viewModel, codText)()
                        else ConfirmDeliveryAction(viewModel, guidePhoto, freightPaidText)()
                    },
                )
            }
            // The error text shows under whichever step is current.
            submitError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Both exits are disabled during a submit, so the courier cannot leave mid-request
            // through them.
            OutlinedButton(
                onClick = GoToFailedAction(onIncident, shipmentId),
                modifier = Modifier.fillMaxWidth(),
                enabled = !submitting,
            ) { Text("No se pudo entregar") }
            OutlinedButton(
                onClick = GoToRescheduleAction(onReschedule, shipmentId),
                modifier = Modifier.fillMaxWidth(),
                enabled = !submitting,
            ) { Text("Reprogramar") }
        }
    }

    // An empty dismiss action and an empty confirm button leave the courier no way to close this
    // dialog.
    if (submitting) {
        // The wait for the server's answer can take up to 20 s; it cannot be dismissed.
        AlertDialog(
            onDismissRequest = PodScreenEmptyAction,
            confirmButton = {},
            title = { Text("Registrando la entrega…") },
            text = { LinearProgressIndicator(Modifier.fillMaxWidth()) },
        )
    }
    // A non-null rejection message shows the dialog, and dismissing it goes back to the view
    // model.
    deliveryRejected?.let {
        RejectedActionDialog(title = "Entrega rechazada", message = it, onDismiss = viewModel::dismissDeliveryRejected)
    }
}

/**
 * Después de identificar a quien recibe: revisión, confirmación inmediata o confirmación simple,
 * según [PodStepLogic.nextActionAfterRecipient].
 */
internal fun advanceAfterRecipient(
    viewModel: PodViewModel,
    shipment: State<Shipment?>,
    step: MutableState<PodStepLogic.Step>,
    distanceWarning: State<PodViewModel.DistanceWarning?>,
    locationStatus: State<PodLocationTracker.Status>,
    mockBlocked: State<Boolean>,
    recipientIsConsignee: Boolean,
) {
    // Every input is read from `.value` at call time, so a fix that arrived after composition
    // still counts.
    val next = PodStepLogic.nextActionAfterRecipient(
        requiresDocument = recipientIsConsignee,
        codAmount = shipment.value?.codAmount,
        hasDistanceWarning = distanceWarning.value != null,
        locationGood = locationStatus.value == PodLocationTracker.Status.GOOD,
        mockBlocked = mockBlocked.value,
    )
    // The `when` covers all three actions. ConfirmNow submits straight away and leaves the step
    // unchanged.
    when (next) {
        PodStepLogic.NextAction.ShowReview -> step.value = PodStepLogic.Step.REVIEW
        // Confirms with a null argument, so this path sends nothing for the argument the review
        // form would fill in.
        PodStepLogic.NextAction.ConfirmNow -> viewModel.confirmDelivery(null)
        PodStepLogic.NextAction.ShowSimpleConfirm -> step.value = PodStepLogic.Step.CONFIRM_NO_DOCUMENT
    }
}

@Composable
private fun LocationPanel(statusText: String, warning: PodViewModel.DistanceWarning?, mockBlocked: Boolean) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(statusText)
            // The distance warning does not block the delivery.
            warning?.let { Text("Estás a ${it.distanceM} m del destino", color = dsOrange) }
            // Unlike the distance warning, this flag also turns off the confirm button through
            // `confirmEnabled`.
            if (mockBlocked) {
                Text("Ubicación simulada detectada: desactivala para entregar", color = dsRed)
            }
        }
    }
}

@Composable
private fun WhoReceivesStep(shipment: Shipment, onReceivesOtherPerson: (Boolean) -> Unit) {
    Text("¿Quién recibe?", style = MaterialTheme.typography.titleMedium)
    shipment.recipientName?.let { Text("Destinatario: $it") }
    // Both buttons send the same callback, and only the flag tells whether the recipient or
    // another person receives.
    Button(onClick = { onReceivesOtherPerson(false) }, modifier = Modifier.fillMaxWidth()) {
        Text("Recibe el destinatario")
    }
    OutlinedButton(onClick = { onReceivesOtherPerson(true) }, modifier = Modifier.fillMaxWidth()) {
        Text("Recibe otra persona")
    }
}

@Composable
private fun DocumentStep(
    receivesOtherPerson: Boolean,
    checkState: RecipientCheckDisplay.State?,
    onCiChanged: (String) -> Unit,
    onOtherDocument: () -> Unit,
    onEntered: (String, Boolean) -> Unit,
) {
    // These are local, so leaving the document step and coming back starts with an empty field and
    // the CI chip selected.
    var document by remember { mutableStateOf("") }
    var isOtherDocument by remember { mutableStateOf(false) }
    Text(
        if (receivesOtherPerson) "Documento de quien recibe" else "Documento del destinatario",
        style = MaterialTheme.typography.titleMedium,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The chips are called with positional selected and onClick arguments. Going back to
        // Cédula sends the text already typed to `onCiChanged`, so the check runs again without
        // any new typing.
        FilterChip(!isOtherDocument, {
            isOtherDocument = false
            onCiChanged(document)
        }, label = { Text("Cédula") })
        FilterChip(isOtherDocument, {
            // Switching to another document type calls `onOtherDocument` once, and the text field
            // then stops sending changes.
            isOtherDocument = true
            onOtherDocument()
        }, label = { Text("Otro documento") })
    }
    OutlinedTextField(
        value = document,
        onValueChange = {
            document = it
            // Only a CI is checked against the registry.
            if (!isOtherDocument) onCiChanged(it)
        },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text(if (isOtherDocument) "Número de documento" else "Cédula") },
    )
    // The check message shows only in CI mode, so a result left over from a CI stays hidden after
    // switching.
    if (!isOtherDocument) checkState?.let { Text(it.message, color = checkColor(it.level)) }
    // Enabled once the text has any non-space character. The raw text goes out with the
    // document-type flag, without trimming.
    Button(
        onClick = { onEntered(document, isOtherDocument) },
        modifier = Modifier.fillMaxWidth(),
        enabled = document.isNotBlank(),
    ) { Text("Continuar") }
}

/**
 * MISMATCH and RATE_LIMITED share orange, and only NOT_FOUND shows red.
 */
private fun checkColor(level: RecipientCheckDisplay.Level): Color = when (level) {
    RecipientCheckDisplay.Level.MATCH -> dsGreenDark
    RecipientCheckDisplay.Level.MISMATCH, RecipientCheckDisplay.Level.RATE_LIMITED -> dsOrange
    RecipientCheckDisplay.Level.NOT_FOUND -> dsRed
}

@Composable
private fun ConfirmStep(
    shipment: Shipment,
    review: Boolean,
    recipientText: String?,
    codText: MutableState<String>,
    freightPaidText: MutableState<String>,
    hasGuidePhoto: Boolean,
    onTakeGuide: () -> Unit,
    onChangeDocument: () -> Unit,
    confirmEnabled: Boolean,
    onConfirm: () -> Unit,
) {
    Text(if (review) "Revisá antes de confirmar" else "Confirmar entrega", style = MaterialTheme.typography.titleMedium)
    Text(recipientText ?: "Sin documento")
    TextButton(onClick = onChangeDocument) { Text(if (recipientText == null) "Ingresar documento" else "Cambiar documento") }
    // A null amount counts as 0.0, so only a positive amount turns on the collection field.
    val cod = shipment.codAmount ?: 0.0
    // In the COD branch the freight field and the guide photo button are not shown at all. With
    // codAmount 0.0 and `dispatchPayFreight` true, the freight field appears instead.
    if (cod > 0) {
        Text("Cobrar ${formatMoney(cod, shipment.currency)}", style = MaterialTheme.typography.titleMedium, color = dsOrange)
        OutlinedTextField(
            value = codText.value,
            onValueChange = CodTextChange(codText),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text("Monto cobrado") },
        )
    } else {
        if (shipment.dispatchPayFreight) {
            OutlinedTextField(
                value = freightPaidText.value,
                onValueChange = FreightPaidTextChange(freightPaidText),
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("Flete pagado") },
            )
        }
        if (shipment.needsGuidePhoto) {
            OutlinedButton(onClick = onTakeGuide, modifier = Modifier.fillMaxWidth()) {
                Text(if (hasGuidePhoto) "FOTO DE GUÍA LISTA ✓" else "FOTO DE LA GUÍA")
            }
        }
    }
    // Enabled only when location is ready, no mock location is blocked and no submit is running.
    Button(
        onClick = onConfirm,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = confirmEnabled,
    ) { Text("CONFIRMAR ENTREGA") }
}
