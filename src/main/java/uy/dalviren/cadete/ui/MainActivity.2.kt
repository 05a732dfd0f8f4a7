package uy.dalviren.cadete.ui

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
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
import uy.dalviren.cadete.ui.login.LoginScreen
import uy.dalviren.cadete.ui.update.OptionalUpdateDialog
import uy.dalviren.cadete.ui.update.UpdateRequiredScreen

@Composable
private fun RequestStartupPermissions() {
    val permissions = buildList {
        add(Manifest.permission.ACCESS_FINE_LOCATION)
        add(Manifest.permission.CAMERA)
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            add(Manifest.permission.POST_NOTIFICATIONS)
        }
    }.toTypedArray()
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { }
    // Keyed on Unit, so this asks once each time the composable enters. The result is ignored and
    // startup continues whether or not anything is granted.
    LaunchedEffect(Unit) { launcher.launch(permissions) }
}

@Composable
private fun AppRoot(pendingShipmentId: MutableState<Long?>) {
    val sessionState by SessionManager.state.collectAsState()
    val navController = rememberNavController()
    val optionalUpdate = remember { mutableStateOf<VersionInfo?>(null) }
    // El check de actualización es no bloqueante: corre al volver al
    // primer plano (también al arrancar) y solo agrega un aviso.
    var notifiedVersion by remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // addObserver replays events up to the current state, so an owner that is already resumed
    // still gets ON_RESUME here; that is how the check also runs at startup.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // The observer is registered once, but notifiedVersion is read through its State
                // on each resume, so every check gets the latest value set by the dialog.
                scope.launch { checkOptionalUpdate(notifiedVersion) { optionalUpdate.value = it } }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Without removal, the observer would keep launching checks after this composable leaves.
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
        optionalUpdate.value?.let { info ->
            OptionalUpdateDialog(
                info,
                { optionalUpdate.value = null },
                { versionCode ->
                    notifiedVersion = versionCode
                    // Unlike the plain dismiss, this records versionCode, which later resumes pass
                    // to checkOptionalUpdate.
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
    // An applicant with a stored application state starts on the status screen instead of the
    // form.
    val startRoute =
        if (ServiceLocator.prefs.lastApplicationState != null) "applicant/status"
        else "applicant/form"
    NavHost(navController = navController, startDestination = startRoute) {
        composable("applicant/form") { ApplicantFormScreen(navController) }
        composable("applicant/status") { ApplicantStatusScreen(navController) }
    }
}

@Composable
private fun AppNavHost(navController: NavHostController, pendingShipmentId: MutableState<Long?>) {
    // Si hay un envío pendiente, abre su detalle y lo consume.
    LaunchedEffect(pendingShipmentId.value) {
        // Clearing the value restarts this effect with null, which does nothing, so each id opens
        // its detail only once.
        pendingShipmentId.value?.let {
            navController.navigate("detail/$it")
            pendingShipmentId.value = null
        }
    }
    NavHost(navController = navController, startDestination = "trip") {
        composable("trip") { TripScreen(navController) }
        composable("shipments") { ShipmentsScreen(navController) }
        composable("route") { RouteScreen(navController) }
        composable("summary") { SummaryScreen(navController) }
        composable("account") { AccountScreen(navController) }
        composable("detail/{id}") { DetailScreen(navController) }
        composable(
            "nav/{id}?target={target}",
            arguments = listOf(navArgument("target") {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }),
        ) { NavigationScreen(navController) }
        composable("pod/{id}") { PodScreen(navController) }
        composable("failed/{id}") { FailedScreen(navController) }
        composable(
            "reschedule/{id}?origin={origin}",
            arguments = listOf(navArgument("origin") {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }),
        ) { RescheduleScreen(navController) }
        composable("scan") { ScanScreen(navController) }
    }
}
