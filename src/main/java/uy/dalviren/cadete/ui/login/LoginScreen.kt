/*
 * Draws the login screen from LoginViewModel's state. It offers a two-step phone code flow, where
 * the user enters a number and then a 6-digit code, and a Google sign-in button below it. The
 * typed number and code stay in local remembered state and reach the model only through the button
 * callbacks. The model's state picks the visible step and drives the loading spinners, disabled
 * buttons, error texts and the resend countdown. Google errors appear once in a snackbar and are
 * then cleared on the model.
 */
package uy.dalviren.cadete.ui.login

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun LoginScreen(model: LoginViewModel = viewModel()) {
    // Reading the StateFlow through collectAsState means every emission recomposes the screen.
    val s by model.state.collectAsState()
    // The raw input is passed unchanged to requestPhoneOtp, with no formatting here. Plain
    // remember keeps it across recompositions but not across configuration changes such as
    // rotation.
    var phoneRaw by remember { mutableStateOf("") }
    // Kept separately from phoneRaw so that going back to the phone step can clear only the code.
    var code by remember { mutableStateOf("") }

    val ctx = LocalContext.current
    val snack = remember { SnackbarHostState() }
    
    // The effect restarts whenever googleError changes. showSnackbar suspends until the snackbar
    // is dismissed or times out, and only then is the error cleared. This lets an identical
    // message trigger the snackbar again later.
    LaunchedEffect(s.googleError) {
        s.googleError?.let {
            snack.showSnackbar(it)
            model.clearGoogleError()
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snack) }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.Center
        ) {
            Text("Mensajeria Sur", style = MaterialTheme.typography.titleLarge)
            Text(
                if (s.phoneStep == PhoneLoginStep.PHONE)
                    "Entrá con tu celular: te llega un código por WhatsApp."
                else
                    "Te mandamos un código por WhatsApp. Escribilo acá.",
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.padding(12.dp))

            // Which step is shown depends only on the model's phoneStep, not on whether local text
            // is present.
            if (s.phoneStep == PhoneLoginStep.PHONE) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The country prefix is static text and never becomes part of phoneRaw.
                    Text("+598", modifier = Modifier.padding(end = 8.dp))
                    OutlinedTextField(
                        value = phoneRaw,
                        onValueChange = { phoneRaw = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("Tu número (sin el +598)") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true
                    )
                }
                Spacer(Modifier.padding(8.dp))
                s.phoneError?.let {
                    Text(it, color = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.padding(8.dp))
                }
                // Disabling the button while phoneLoading is true stops repeated taps from firing
                // parallel requests.
                Button(
                    onClick = { model.requestPhoneOtp(phoneRaw) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !s.phoneLoading
                ) {
                    if (s.phoneLoading) CircularProgressIndicator(modifier = Modifier.padding(4.dp))
                    else Text("Enviarme el código", style = MaterialTheme.typography.labelLarge)
                }
            } else {
                OutlinedTextField(
                    value = code,
                    onValueChange = { if (it.length <= 6) code = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Código de 6 dígitos") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                Spacer(Modifier.padding(8.dp))
                s.phoneError?.let {
                    Text(it, color = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.padding(8.dp))
                }
                Button(
                    onClick = { model.verifyPhoneOtp(code) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !s.phoneLoading
                ) {
                    if (s.phoneLoading) CircularProgressIndicator(modifier = Modifier.padding(4.dp))
                    else Text("Ingresar", style = MaterialTheme.typography.labelLarge)
                }
                
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Clears the local code before returning, so an old code does not reappear
                    // after the next request.
                    TextButton(
                        onClick = {
                            code = ""
                            model.backToPhoneStep()
                        },
                        enabled = !s.phoneLoading,
                        content = { Text("Cambiar número") }
                    )
                    // Enabled only when nothing is loading and the cooldown is exactly 0.
                    TextButton(
                        onClick = { model.resendPhoneOtp() },
                        enabled = !s.phoneLoading && s.resendCooldownS == 0
                    ) {
                        // A cooldown of 30 shows "Reenviar (30s)", and 0 shows "Reenviar código".
                        Text(if (s.resendCooldownS > 0) "Reenviar (${s.resendCooldownS}s)" else "Reenviar código")
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                HorizontalDivider(modifier = Modifier.weight(1f))
                Text(" o ", modifier = Modifier.padding(horizontal = 8.dp))
                HorizontalDivider(modifier = Modifier.weight(1f))
            }

            // The hosting Context must be an Activity, otherwise the cast throws. This button uses
            // s.loading rather than phoneLoading, so a phone request in progress does not disable
            // it.
            OutlinedButton(
                onClick = { model.onGoogleClick(ctx as Activity) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !s.loading
            ) {
                if (s.loading) {
                    CircularProgressIndicator(modifier = Modifier.padding(4.dp))
                } else {
                    Text("G", modifier = Modifier.padding(end = 8.dp), fontWeight = FontWeight.Bold)
                    Text("Registrarme o entrar con Google")
                }
            }

            // This general error shows inline below the Google button. It is separate from
            // phoneError, shown in the phone step, and from googleError, shown in the snackbar.
            s.error?.let { Spacer(Modifier.padding(8.dp)); Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
