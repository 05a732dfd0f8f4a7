/*
 * Runs a batch pickup flow in stages: an intro that gates on camera permission, a live QR scanning
 * view, a summary to review, and a finalizing spinner. Decoded QR text goes from the barcode view
 * to an onScan callback built over one remembered BatchScanState and the items and message
 * MutableState holders. handleScan writes those holders, and the Compose UI reads them. On
 * confirm, markAsPickedUp enqueues the pickup events, waits for their outcomes and returns the
 * rejection texts. An empty result calls onDone; otherwise a dialog lists the rejections and calls
 * onDone when it closes.
 */
package uy.dalviren.cadete.ui.scan

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.repo.EventResultOutcome
import uy.dalviren.cadete.util.GeoIntegrity
import uy.dalviren.cadete.util.freshLocationOrNull
import uy.dalviren.cadete.util.stateLabel

@Composable
fun ScanScreen(onDone: () -> Unit, onCancel: () -> Unit) {
    val context = LocalContext.current
    // This scope is tied to the composition, so the finalize coroutine launched from the summary
    // is cancelled if the screen leaves composition before it ends.
    val scope = rememberCoroutineScope()

    // Held with remember rather than rememberSaveable, so an activity recreation starts over with
    // an empty batch and the INTRO stage.
    val state = remember { BatchScanState() }
    var stage by remember { mutableStateOf(ScanStage.INTRO) }
    // Seeded with a copy of the batch's list. The UI reads this holder, and handleScan reassigns
    // it.
    val itemsState = remember { mutableStateOf<List<Shipment>>(state.items.toList()) }
    var items by itemsState
    // Kept as a MutableState holder, not only as a delegated var, so the listener, handleScan and
    // requestCancel can write it from outside this function.
    val scanMessageState = remember { mutableStateOf<ScanMessage?>(null) }
    var scanMessage by scanMessageState
    var permissionDenied by remember { mutableStateOf(false) }
    val showCancelConfirmState = remember { mutableStateOf(false) }
    var showCancelConfirm by showCancelConfirmState
    // Non-null while the "some shipments were not picked up" dialog is shown (the
    // rejection messages). After dismissing it we exit to the home.
    var pickupRejections by remember { mutableStateOf<List<String>?>(null) }

    // A grant moves straight to scanning and clears any earlier denial flag. A denial stays on the
    // intro screen and turns on its error text.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            permissionDenied = false
            stage = ScanStage.SCANNING
        } else {
            permissionDenied = true
        }
    }

    // Keyed on the message, so a new message restarts the effect and cancels the pending delay;
    // each message then stays three seconds from its own arrival. Setting it to null also
    // relaunches the effect, which then does nothing.
    LaunchedEffect(scanMessage) {
        if (scanMessage != null) {
            delay(3000)
            scanMessage = null
        }
    }

    Scaffold { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            when (stage) {
                ScanStage.INTRO -> IntroContent(
                    permissionDenied = permissionDenied,
                    onStart = {
                        if (context.hasCameraPermission()) {
                            stage = ScanStage.SCANNING
                        } else {
                            permissionLauncher.launch(Manifest.permission.CAMERA)
                        }
                    },
                    onCancel = onCancel,
                )

                ScanStage.SCANNING -> ScanningContent(
                    items = items,
                    message = scanMessage,
                    onScan = BarcodeCodeListener(state, scope, itemsState, scanMessageState, context),
                    onFinish = { stage = ScanStage.SUMMARY },
                    onCancel = { requestCancel(onCancel, itemsState, showCancelConfirmState) },
                    active = stage == ScanStage.SCANNING,
                )

                ScanStage.SUMMARY -> SummaryContent(
                    items = items,
                    onConfirm = {
                        stage = ScanStage.FINALIZING
                        scope.launch {
                            // Uses the list as it is at confirm time; the scanning stage is not
                            // reachable again from here.
                            val rejections = markAsPickedUp(context, items)
                            if (rejections.isEmpty()) {
                                onDone()
                            } else {
                                // Keep the finalizing spinner behind the dialog; on dismiss we
                                // exit to the home.
                                pickupRejections = rejections
                            }
                        }
                    },
                    onBackToScan = { stage = ScanStage.SCANNING },
                )

                // The spinner stays up while a rejection dialog is shown, until onDone runs.
                ScanStage.FINALIZING -> FinalizingContent()
            }
        }
    }

    // Closing the dialog by dismissal or by the button has the same effect: it clears the list and
    // calls onDone.
    pickupRejections?.let { rejections ->
        AlertDialog(
            onDismissRequest = {
                pickupRejections = null
                onDone()
            },
            title = { Text("Algunos envíos no se retiraron") },
            text = { Text(rejections.joinToString("\n\n")) },
            confirmButton = {
                TextButton(onClick = {
                    pickupRejections = null
                    onDone()
                }) {
                    Text("Aceptar")
                }
            },
        )
    }

    // Shown only when requestCancel found scanned items. "Descartar" leaves through onCancel, and
    // the other buttons return to scanning with the batch unchanged.
    if (showCancelConfirm) {
        AlertDialog(
            onDismissRequest = { showCancelConfirm = false },
            title = { Text("¿Cancelar el escaneo?") },
            text = { Text("Vas a perder los ${items.size} envíos ya escaneados.") },
            confirmButton = {
                TextButton(onClick = {
                    showCancelConfirm = false
                    onCancel()
                }) {
                    Text("Descartar")
                }
            },
            dismissButton = {
                TextButton(onClick = { showCancelConfirm = false }) {
                    Text("Seguir escaneando")
                }
            },
        )
    }
}

/**
 * Intro screen: the start button hands off to the permission check in ScanScreen, and the settings
 * hint appears only after a denial.
 */
@Composable
private fun IntroContent(permissionDenied: Boolean, onStart: () -> Unit, onCancel: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Escaneá los QR de las etiquetas de los envíos que vas a retirar, uno tras otro.",
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(24.dp))
        Button(onClick = onStart) {
            Text("Empezar a escanear")
        }
        if (permissionDenied) {
            Spacer(Modifier.height(16.dp))
            Text(
                "Necesitamos el permiso de la cámara para poder escanear. Habilitalo en los ajustes de la app y volvé a intentar.",
                color = MaterialTheme.colorScheme.error,
            )
        }
        Spacer(Modifier.height(16.dp))
        TextButton(onClick = onCancel) {
            Text("Cancelar")
        }
    }
}

/**
 * Live scanning screen: a camera preview that decodes QR codes only, the latest message, the
 * scanned count and list, and finish and cancel buttons.
 */
@Composable
private fun ScanningContent(
    items: List<Shipment>,
    message: ScanMessage?,
    onScan: (String) -> Unit,
    onFinish: () -> Unit,
    onCancel: () -> Unit,
    active: Boolean,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // The view is created once and remembered. decodeContinuous keeps calling back for every
    // decode, so the same code can reach onScan many times. Results with null text are dropped.
    val barcodeView = remember {
        DecoratedBarcodeView(context).apply {
            setDecoderFactory(DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE)))
            decodeContinuous { result ->
                result.text?.let(onScan)
            }
        }
    }

    // The camera only runs while scanning is active and the lifecycle is resumed.
    DisposableEffect(lifecycleOwner, active) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> if (active) barcodeView.resume()
                Lifecycle.Event.ON_PAUSE -> barcodeView.pause()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        if (active) {
            barcodeView.resume()
        } else {
            barcodeView.pause()
        }
        // Pausing on dispose releases the camera when this content leaves composition, for example
        // on the move to SUMMARY.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            barcodeView.pause()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The factory returns the remembered view, so recompositions reuse the same camera view
        // instead of building a new one.
        AndroidView(
            factory = { barcodeView },
            modifier = Modifier.fillMaxWidth().height(320.dp),
        )
        if (message != null) {
            Text(
                message.text,
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                color = if (message.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
            )
        }
        Text(
            "${items.size} escaneados",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        LazyColumn(modifier = Modifier.weight(1f)) {
            // LazyColumn requires unique keys, so the list must not hold the same shipment id
            // twice.
            items(items, key = { it.id }) { shipment -> ScannedRow(shipment) }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            OutlinedButton(onClick = onCancel) {
                Text("Cancelar")
            }
            // Disabled while nothing is scanned, so SUMMARY is never reached with an empty list
            // from here.
            Button(onClick = onFinish, enabled = items.isNotEmpty()) {
                Text("Terminar")
            }
        }
    }
}

@Composable
internal fun ScannedRow(shipment: Shipment) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(shipment.name, style = MaterialTheme.typography.titleSmall)
            // Missing parts become empty strings, and trim removes the leftover space. For
            // example, street "Rivera 100" with a null street2 gives "Rivera 100 ", shown as
            // "Rivera 100"; both null gives an empty line.
            val address = "${shipment.dropoff.street ?: ""} ${shipment.dropoff.street2 ?: ""}".trim()
            Text(address)
            Text(stateLabel(shipment.state))
        }
    }
}

/**
 * Review screen: it confirms the whole list or goes back to scanning with the list kept.
 */
@Composable
private fun SummaryContent(items: List<Shipment>, onConfirm: () -> Unit, onBackToScan: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize()) {
        Text(
            "Revisá la lista antes de confirmar",
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(items, key = { it.id }) { shipment -> ScannedRow(shipment) }
        }
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Button(onClick = onConfirm, modifier = Modifier.fillMaxWidth()) {
                Text("Marcar ${items.size} como retirados")
            }
            Spacer(Modifier.height(8.dp))
            OutlinedButton(onClick = onBackToScan, modifier = Modifier.fillMaxWidth()) {
                Text("Seguir escaneando")
            }
        }
    }
}

/**
 * Placeholder shown while markAsPickedUp runs, and behind the rejection dialog afterwards.
 */
@Composable
private fun FinalizingContent() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        Spacer(Modifier.height(16.dp))
        Text("Marcando envíos como retirados...")
    }
}

/**
 * Checks the grant at call time, so a permission revoked in settings is seen on the next tap.
 */
internal fun Context.hasCameraPermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

private fun Context.vibrate(millis: Long) {
    // With no Vibrator service this returns quietly, and the scan still counts. The callers use 60
    // ms for an added shipment and 200 ms for every error.
    val vibrator = ContextCompat.getSystemService(this, Vibrator::class.java) ?: return
    vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
}

// Enqueues each shipment's pickup event sequence; one location fix stamps the picked_up step of
// the whole batch. Then waits, in parallel, for the outcome of every picked_up event: accepted
// ones are marked in_transit in the cache, rejected ones are reported. Returns "name: message"
// for each rejected pickup.
internal suspend fun markAsPickedUp(context: Context, items: List<Shipment>): List<String> {
    // When no fresh fix is available, every geo field and the signals are null, and the events are
    // still enqueued.
    val fix = freshLocationOrNull(context)
    val signals = fix?.let { GeoIntegrity.signalsFor(context, it.isMock) }
    val repository = ServiceLocator.actionRepository
    // Captured before any event is enqueued and passed to every outcome wait below.
    val since = System.currentTimeMillis()
    // Each shipment paired with the id of its enqueued picked_up event.
    val sent = ArrayList<Pair<Shipment, String>>()
    for (shipment in items) {
        // Only the picked_up step carries the location and is tracked. Other steps are enqueued
        // bare, and their ids are dropped. A shipment whose sequence has no picked_up step is
        // never added to sent, so it is neither marked in_transit nor reported.
        for (action in pickupEventSequence(shipment.state)) {
            if (action == "picked_up") {
                val eventId = repository.enqueueEvent(
                    shipment.id, action,
                    lat = fix?.lat,
                    lng = fix?.lng,
                    accuracyM = fix?.accuracyM,
                    geoAgeS = fix?.ageS,
                    geoMock = fix?.isMock,
                    geoSignals = signals,
                )
                sent.add(shipment to eventId)
            } else {
                repository.enqueueEvent(shipment.id, action)
            }
        }
    }
    // coroutineScope returns only after every wait finishes. If one wait throws, the rest are
    // cancelled and the exception leaves this function.
    val outcomes = coroutineScope {
        sent.map { (shipment, eventId) ->
            async { markAsPickedUpOutcome(shipment, repository, eventId, since) }
        }.awaitAll()
    }
    val rejections = ArrayList<String>()
    // Any outcome other than Rejected counts as accepted. For example, with three shipments and
    // one rejected with "sin stock", the other two are set to in_transit and the result is a
    // single "name: sin stock" entry.
    for ((shipment, outcome) in outcomes) {
        if (outcome is EventResultOutcome.Rejected) {
            rejections.add("${shipment.name}: ${outcome.message}")
            continue
        }
        // Only shipments already in the cache are updated; a missing entry is skipped silently.
        val cached = ServiceLocator.shipmentRepository.getCachedById(shipment.id)
        if (cached != null) {
            ServiceLocator.shipmentRepository.cacheOne(cached.copy(state = "in_transit"))
        }
    }
    return rejections
}

/**
 * Resolves a decoded code against the local cache and applies [BatchScanState.process]: an added
 * shipment refreshes the list, errors show a message; each with its vibration.
 */
internal suspend fun handleScan(
    state: BatchScanState,
    itemsState: MutableState<List<Shipment>>,
    messageState: MutableState<ScanMessage?>,
    context: Context,
    code: String,
) {
    var items by itemsState
    var scanMessage by messageState
    // The lookup runs before process, and a null result (no cached match) is what process turns
    // into NotFound.
    val shipment = ServiceLocator.shipmentRepository.findByScannedCode(code)
    // BarcodeCodeListener already drops repeats before the lookup; a repeat that slips through
    // while an earlier lookup runs ends up Debounced, ignored silently, with no message and no
    // vibration.
    val outcome = state.process(code, System.currentTimeMillis(), shipment)
    // Debounced falls through with nothing to do, so the list, the message and the vibration are
    // all left as they were.
    when (outcome) {
        is ScanOutcome.Debounced -> {}
        is ScanOutcome.Added -> {
            // items is reassigned only on Added, with a copy: the batch keeps the same list
            // instance, which the state would take as unchanged. Every error outcome leaves the
            // list as it was.
            items = state.items.toList()
            // Clearing the message removes any earlier error at once, instead of waiting for the
            // three-second timeout.
            scanMessage = null
            context.vibrate(60)
        }
        is ScanOutcome.NotFound -> {
            scanMessage = ScanMessage("Ese envío no está asignado a vos", isError = true)
            context.vibrate(200)
        }
        is ScanOutcome.AlreadyScanned -> {
            scanMessage = ScanMessage("${outcome.shipment.name} ya está escaneado", isError = true)
            context.vibrate(200)
        }
        is ScanOutcome.InvalidState -> {
            scanMessage = ScanMessage(
                "${outcome.shipment.name} está ${stateLabel(outcome.shipment.state)}",
                isError = true,
            )
            context.vibrate(200)
        }
    }
}

/** Cancel with nothing scanned leaves at once; otherwise the confirm dialog asks first. */
internal fun requestCancel(
    onCancel: () -> Unit,
    itemsState: MutableState<List<Shipment>>,
    showCancelConfirmState: MutableState<Boolean>,
) {
    // Reads the holder's current value, so items scanned since the last recomposition count too.
    if (itemsState.value.isEmpty()) {
        onCancel()
    } else {
        showCancelConfirmState.value = true
    }
}
