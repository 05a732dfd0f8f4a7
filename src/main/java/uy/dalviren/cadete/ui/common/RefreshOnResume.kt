package uy.dalviren.cadete.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Corre [onResume] cada vez que la pantalla vuelve a primer plano (ON_RESUME), salvo que la
 * última corrida haya sido hace menos de [minIntervalMs]. La cuenta arranca al entrar la
 * pantalla, porque los ViewModels ya cargan en su init.
 */
@Composable
fun RefreshOnResume(minIntervalMs: Long = 10_000L, onResume: () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is registered once, so it reads the latest lambda through this State.
    val latest by rememberUpdatedState(onResume)
    // Saved with the back stack entry, so coming back to the screen later still sees the last run.
    val lastRunMs = rememberSaveable { longArrayOf(System.currentTimeMillis()) }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                val now = System.currentTimeMillis()
                if (now - lastRunMs[0] >= minIntervalMs) {
                    lastRunMs[0] = now
                    latest()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
