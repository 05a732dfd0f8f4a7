package uy.dalviren.cadete.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

/** Problema del celular que impide tomar la ubicación precisa. */
enum class LocationProblem { NONE, NO_PERMISSION, APPROXIMATE_ONLY, GPS_OFF }

/**
 * El primer problema encontrado, en el orden en que hay que arreglarlos: permiso, precisión,
 * GPS.
 */
fun locationProblem(context: Context): LocationProblem {
    fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    if (!granted(Manifest.permission.ACCESS_FINE_LOCATION)) {
        // Coarse alone means the user picked "approximate" in the permission prompt.
        return if (granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LocationProblem.APPROXIMATE_ONLY
        } else {
            LocationProblem.NO_PERMISSION
        }
    }
    val lm = ContextCompat.getSystemService(context, LocationManager::class.java)
        ?: return LocationProblem.NONE
    return if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) LocationProblem.NONE else LocationProblem.GPS_OFF
}

/** Explicación para el usuario; null si no hay problema. */
fun locationProblemText(p: LocationProblem): String? = when (p) {
    LocationProblem.NONE -> null
    LocationProblem.NO_PERMISSION -> "La app no tiene permiso para usar tu ubicación. Sin él no se puede registrar dónde estás."
    LocationProblem.APPROXIMATE_ONLY -> "La app solo tiene tu ubicación aproximada. Activá \"Usar ubicación precisa\" en los permisos."
    LocationProblem.GPS_OFF -> "El GPS del celular está apagado. Activalo para poder registrar dónde estás."
}

/** Texto del botón que lleva a arreglarlo; null si no hay problema. */
fun locationProblemButton(p: LocationProblem): String? = when (p) {
    LocationProblem.NONE -> null
    LocationProblem.NO_PERMISSION, LocationProblem.APPROXIMATE_ONLY -> "Abrir permisos"
    LocationProblem.GPS_OFF -> "Activar GPS"
}

/** Abre los ajustes donde se arregla [p]: los de la app para permisos, los de ubicación para el GPS. */
fun openLocationFix(context: Context, p: LocationProblem) {
    val intent = when (p) {
        LocationProblem.NONE -> return
        LocationProblem.NO_PERMISSION, LocationProblem.APPROXIMATE_ONLY ->
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        LocationProblem.GPS_OFF -> Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    }
    // Started from a plain Context too, so it needs its own task.
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
