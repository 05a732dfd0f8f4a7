/*
 * Reports whether any installed package requests the mock-location permission; if listing packages
 * throws any exception, it returns false instead of propagating.
 */
package uy.dalviren.cadete.util

import android.content.Context
import android.content.pm.PackageManager

fun detectMockLocationApps(context: Context): Boolean {
    return try {
        val packages = context.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
        
        packages.any { pack ->
            val permissions = pack.requestedPermissions
            // requestedPermissions is null for a package that requests none.
            permissions != null && permissions.contains("android.permission.ACCESS_MOCK_LOCATION")
        }
    } catch (e: Exception) {
        false
    }
}
