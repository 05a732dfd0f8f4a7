/*
 * Shows the applicant's application from ApplicationStatusViewModel and offers the next step:
 * Google sign-in as courier once the state is "approved", otherwise a button to complete or repeat
 * the application. A one-time approval dialog can start the same sign-in. The screen refreshes on
 * resume and shows the view model's loading flag and sign-in error.
 */
package uy.dalviren.cadete.ui.applicant

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import uy.dalviren.cadete.ui.common.RefreshOnResume

/**
 * Estado de la postulación: aviso de aprobación (una vez), entrada como cadete con Google,
 * volver a postular y salir.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ApplicationStatusScreen(
    onReapply: () -> Unit,
    viewModel: ApplicationStatusViewModel = viewModel(),
) {
    // Four flows from the view model; application is null when nothing has been submitted.
    val application by viewModel.application.collectAsState()
    val showApprovedDialog by viewModel.showApprovedDialog.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val googleAuthError by viewModel.googleAuthError.collectAsState()
    val context = LocalContext.current

    // The application may be reviewed while the app is in the background.
    RefreshOnResume { viewModel.refresh() }

    // Every dialog button calls dismissApprovedDialog first; the confirm button then starts the
    // Google sign-in from the hosting activity.
    if (showApprovedDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissApprovedDialog() },
            title = { Text("¡Postulación aprobada!") },
            text = { Text("Ya podés entrar como cadete con tu cuenta de Google.") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.dismissApprovedDialog()
                    viewModel.onGoogleClick(context as Activity)
                }) { Text("Entrar como cadete") }
            },
            dismissButton = { TextButton(onClick = { viewModel.dismissApprovedDialog() }) { Text("Más tarde") } },
        )
    }

    // Logout stays in the top bar in every application state.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mi postulación") },
                actions = { TextButton(onClick = { viewModel.logout() }) { Text("Salir") } },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Copied to a local val so the null checks below smart-cast.
            val app = application
            // The state is shown as the server returns it.
            Text(
                if (app == null) "Todavía no enviaste tu postulación." else "Estado: ${app.state}",
                style = MaterialTheme.typography.titleMedium,
            )
            if (app != null) {
                Text(if (app.hasDocumentPhoto) "Foto del documento recibida" else "Falta la foto del documento")
                Text(if (app.hasLicensePhoto) "Foto de la libreta recibida" else "Falta la foto de la libreta")
            }
            // Only the exact state "approved" unlocks sign-in; any other state, or no application,
            // shows the reapply button instead.
            if (app?.state == "approved") {
                // The context is the activity that hosts the NavHost (MainActivity).
                Button(
                    onClick = { viewModel.onGoogleClick(context as Activity) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading,
                ) {
                    // While loading the spinner replaces the label and the button is disabled, so
                    // sign-in cannot start twice.
                    if (loading) CircularProgressIndicator(modifier = Modifier.padding(4.dp))
                    else Text("Entrar como cadete con Google")
                }
            } else {
                OutlinedButton(onClick = onReapply, modifier = Modifier.fillMaxWidth()) {
                    // The label depends on whether an application exists; both cases call
                    // onReapply.
                    Text(if (app == null) "Completar postulación" else "Volver a postular")
                }
            }
            // Shown under either button whenever the view model holds a sign-in error.
            googleAuthError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
