/*
 * Restores the session from stored prefs when the activity is created, starts the foreground
 * location service if the courier is on duty, and saves a shipment id from the launch intent into
 * a Compose state. AppRoot watches SessionManager.state to pick the update-required, login,
 * courier or applicant surface. On every resume it also starts an update check that can raise an
 * optional-update dialog. The courier graph maps string routes, with path and optional query
 * arguments, to screens, and the flows that finish an action pop back to "trip". The intent extra
 * is read before setContent, so an id from a cold start is already in the state when AppNavHost
 * first composes and navigates to it.
 */
package uy.dalviren.cadete.ui

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.SessionManager
import uy.dalviren.cadete.data.api.SessionState
import uy.dalviren.cadete.data.api.dto.VersionInfo
import uy.dalviren.cadete.location.LocationForegroundService
import uy.dalviren.cadete.push.PushRetryPolicy
import uy.dalviren.cadete.push.PushTokenManager
import uy.dalviren.cadete.ui.account.AccountScreen
import uy.dalviren.cadete.ui.detail.ShipmentDetailPager
import uy.dalviren.cadete.ui.failed.FailedDeliveryScreen
import uy.dalviren.cadete.ui.login.LoginScreen
import uy.dalviren.cadete.ui.reschedule.RescheduleScreen
import uy.dalviren.cadete.ui.route.RouteScreen
import uy.dalviren.cadete.ui.scan.ScanScreen
import uy.dalviren.cadete.ui.shipments.ShipmentsScreen
import uy.dalviren.cadete.ui.summary.SummaryScreen
import uy.dalviren.cadete.ui.theme.DsCadeteTheme
import uy.dalviren.cadete.ui.trip.TripScreen
import uy.dalviren.cadete.ui.update.OptionalUpdateDialog
import uy.dalviren.cadete.ui.update.UpdateRequiredScreen

class MainActivity : ComponentActivity() {

    /** Id del envío a abrir, recibido por el extra "shipment_id". */
    val pendingShipmentId = mutableStateOf<Long?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Sesión arranca según prefs: logueado -> directo; solo postulante
        // -> pantalla de estado.
        val auth = ServiceLocator.authRepository
        // A stored courier login wins over an applicant token; with neither, no SessionManager
        // call is made and its state is left as it was.
        if (auth.isLoggedIn()) {
            SessionManager.setLoggedIn()
            // This registers the token on every activity creation, whatever the push retry policy
            // says; onResume only re-registers when the policy asks.
            PushTokenManager.registerCurrentToken()
        } else if (ServiceLocator.prefs.applicantToken != null) {
            SessionManager.setApplicant()
        }
        // Still on duty: bring the foreground location service up right away.
        if (ServiceLocator.prefs.isOnDuty) {
            LocationForegroundService.start(this)
        }
        // Arranque frío: el extra llega por el Intent de la activity.
        consumeShipmentExtra(intent)
        setContent {
            DsCadeteTheme {
                RequestStartupPermissions()
                // The same MutableState instance is passed down, so a value written later by
                // onNewIntent reaches the composed tree and triggers navigation there.
                AppRoot(pendingShipmentId)
            }
        }
    }

    /**
     * This also runs right after onCreate, so a fresh start can reach registerCurrentToken from
     * both places.
     */
    override fun onResume() {
        super.onResume()
        // Reintenta el registro del token push si la política lo pide.
        if (ServiceLocator.authRepository.isLoggedIn()) {
            val p = ServiceLocator.prefs
            if (PushRetryPolicy.shouldRetryOnResume(
                    p.pushStatus, p.pushStatusAt, System.currentTimeMillis())
            ) {
                PushTokenManager.registerCurrentToken()
            }
        }
    }

    // Con la activity ya creada, el nuevo Intent llega acá.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, getIntent would keep returning the original launch intent instead of the
        // newest one.
        setIntent(intent)
        consumeShipmentExtra(intent)
    }

    private fun consumeShipmentExtra(intent: Intent?) {
        // A missing extra and a null intent both give -1, and only ids above zero are kept. For
        // example, an absent extra gives -1 and is ignored, while 42 sets the state to 42, which
        // AppNavHost turns into "detail/42".
        val id = intent?.getLongExtra(EXTRA_SHIPMENT_ID, -1L) ?: -1L
        if (id > 0L) pendingShipmentId.value = id
    }

    companion object {
        const val EXTRA_SHIPMENT_ID = "shipment_id"
    }
}

@Composable
private fun RequestStartupPermissions() {
    val permissions = buildList {
        add(Manifest.permission.ACCESS_FINE_LOCATION)
        // Android 12+ ignores a FINE request that comes without COARSE.
        add(Manifest.permission.ACCESS_COARSE_LOCATION)
        add(Manifest.permission.CAMERA)
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so it is
        // requested only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            add(Manifest.permission.POST_NOTIFICATIONS)
        }
    }.toTypedArray()
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { }
    // Keyed on Unit, the request is launched once when this composable enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) { launcher.launch(permissions) }
}

@Composable
private fun AppRoot(pendingShipmentId: MutableState<Long?>) {
    // Any change to the session flow recomposes AppRoot and swaps the whole surface, for example
    // to LoginScreen after a logout.
    val sessionState by SessionManager.state.collectAsState()
    // The controller is remembered at this level, so it lasts as long as AppRoot stays composed,
    // not just while AppNavHost is shown.
    val navController = rememberNavController()
    val optionalUpdate = remember { mutableStateOf<VersionInfo?>(null) }
    // El check de actualización es no bloqueante: corre al volver al
    // primer plano (también al arrancar) y solo agrega un aviso.
    val notifiedVersion = remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, the observer is registered again if the owner changes.
    // onDispose removes it so it does not outlive this composable.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // The check runs in the composition's scope, so it is cancelled when AppRoot
                // leaves composition.
                scope.launch { checkForAppUpdates(notifiedVersion, optionalUpdate) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    when (sessionState) {
        SessionState.UPDATE_REQUIRED -> UpdateRequiredScreen()
        SessionState.LOGGED_OUT -> LoginScreen()
        SessionState.LOGGED_IN -> AppNavHost(navController, pendingShipmentId)
        // Sesión de postulante separada.
        SessionState.APPLICANT -> ApplicantNavHost()
    }
    // Nunca apilar el aviso sobre la pantalla de actualización requerida.
    if (sessionState != SessionState.UPDATE_REQUIRED) {
        // The dialog shows only while optionalUpdate holds a VersionInfo. Both callbacks set it
        // back to null, which hides the dialog.
        optionalUpdate.value?.let { info ->
            OptionalUpdateDialog(
                info,
                { optionalUpdate.value = null },
                { versionCode ->
                    notifiedVersion.value = versionCode
                    // Unlike the plain dismiss, this records versionCode, which later resumes pass
                    // to checkForAppUpdates.
                    optionalUpdate.value = null
                },
            )
        }
    }
}

/** Superficie anónima del flujo de solicitud. Sin sesión de cadete. */
@Composable
private fun ApplicantNavHost() {
    val navController = rememberNavController()
    // The start route is read from prefs when this composes: a saved application state opens the
    // status screen, and otherwise the form.
    val startRoute =
        if (ServiceLocator.prefs.lastApplicationState != null) "applicant/status"
        else "applicant/form"
    NavHost(navController = navController, startDestination = startRoute) {
        // The route builders return a function, which is called here with the composable's scope
        // and back-stack entry.
        composable("applicant/form") { ApplicantFormRoute(navController)(this, it) }
        composable("applicant/status") { ApplicationStatusRoute(navController)(this, it) }
    }
}

@Composable
private fun AppNavHost(navController: NavHostController, pendingShipmentId: MutableState<Long?>) {
    // Si hay un envío pendiente, abre su detalle y lo consume.
    LaunchedEffect(pendingShipmentId.value) {
        pendingShipmentId.value?.let {
            navController.navigate("detail/$it")
            pendingShipmentId.value = null
        }
    }
    // Every courier flow starts at "trip", the destination that the finishing screens pop back to.
    NavHost(navController = navController, startDestination = "trip") {
        composable("trip") {
            TripScreen(
                onOpenShipment = { navController.navigate("detail/$it") },
                onOpenShipments = { navController.navigate("shipments") },
                onOpenRoute = { navController.navigate("route") },
                onOpenSummary = { navController.navigate("summary") },
                onOpenAccount = { navController.navigate("account") },
                onNavigateStop = { id, target -> navController.navigate(navRoute(id, target)) },
            )
        }
        composable("shipments") {
            ShipmentsScreen(
                onOpenShipment = { navController.navigate("detail/$it") },
                onScan = { navController.navigate("scan") },
                onBack = { navController.popBackStack() },
            )
        }
        composable("route") {
            RouteScreen(
                onOpenShipment = { navController.navigate("detail/$it") },
                onNavigateShipment = { id, target -> navController.navigate(navRoute(id, target)) },
                onBack = { navController.popBackStack() },
            )
        }
        composable("summary") { SummaryScreen(onBack = { navController.popBackStack() }) }
        composable("account") { AccountScreen(onBack = { navController.popBackStack() }) }
        composable("detail/{id}") {
            // A missing or non-numeric id makes the entry render nothing instead of crashing.
            val id = it.arguments?.getString("id")?.toLongOrNull() ?: return@composable
            ShipmentDetailPager(
                shipmentId = id,
                onBack = { navController.popBackStack() },
                onGoToPod = { navController.navigate("pod/$it") },
                onGoToFailed = { navController.navigate("failed/$it") },
                onGoToReschedule = { sid, _ -> navController.navigate("reschedule/$sid") },
                onNavigateStop = { sid, target -> navController.navigate(navRoute(sid, target)) },
            )
        }
        // The target query is optional and defaults to null; navRoute leaves it out when there is
        // no target.
        composable(
            "nav/{id}?target={target}",
            arguments = listOf(navArgument("target") {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }),
        ) { NavigationScreenRoute(navController)(this, it) }
        composable("pod/{id}") { PodRoute(navController)(this, it) }
        composable("failed/{id}") {
            val id = it.arguments?.getString("id")?.toLongOrNull() ?: return@composable
            // Pops everything above "trip" but keeps "trip" itself, since inclusive is false.
            FailedDeliveryScreen(id, onDone = { navController.popBackStack("trip", false) })
        }
        composable(
            "reschedule/{id}?origin={origin}",
            arguments = listOf(navArgument("origin") {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }),
        ) {
            val id = it.arguments?.getString("id")?.toLongOrNull() ?: return@composable
            RescheduleScreen(id, onDone = { navController.popBackStack("trip", false) })
        }
        composable("scan") {
            // Al terminar vuelve al inicio; cancelar vuelve a la pantalla anterior.
            ScanScreen(
                onDone = { navController.popBackStack("trip", false) },
                onCancel = { navController.popBackStack() },
            )
        }
    }
}

/** Ruta de navegación a un envío; sin target va a la entrega. */
private fun navRoute(id: Long, target: String?) = if (target == null) "nav/$id" else "nav/$id?target=$target"
