/*
 * Wires up the app when the process starts. onCreate first fills the ServiceLocator, then
 * registers the notification channels, configures the osmdroid map library and schedules periodic
 * sync. The order matters: configureOsmdroid reads ServiceLocator.prefs, so init must already have
 * run. The map tile source it picks is published in the companion's tileSource for the rest of the
 * app to read.
 */
package uy.dalviren.cadete

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import java.io.File
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.tilesource.XYTileSource
import uy.dalviren.cadete.sync.SyncScheduler

open class CadeteApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Must stay first: configureOsmdroid below reads ServiceLocator.prefs, which is a lateinit
        // and would throw if init had not run.
        ServiceLocator.init(this)
        createNotificationChannels()
        configureOsmdroid()
        SyncScheduler.schedulePeriodic(this)
    }

    private fun createNotificationChannels() {
        val mgr = getSystemService(NotificationManager::class.java)
        mgr.createNotificationChannel(
            NotificationChannel(CHANNEL_DUTY, "En reparto", NotificationManager.IMPORTANCE_LOW),
        )
        mgr.createNotificationChannel(
            NotificationChannel(CHANNEL_ALERTS, "Avisos", NotificationManager.IMPORTANCE_DEFAULT),
        )
        mgr.createNotificationChannel(
            NotificationChannel(CHANNEL_NEW_SHIPMENTS, "Envíos nuevos", NotificationManager.IMPORTANCE_HIGH),
        )
        // Canal de asignaciones: IMPORTANCE_HIGH para que vibre + entre
        // como heads-up en el caso de una asignación nueva.
        mgr.createNotificationChannel(
            NotificationChannel(CHANNEL_PUSH, "Asignaciones", NotificationManager.IMPORTANCE_HIGH).apply {
                enableVibration(true)
                enableLights(true)
            },
        )
    }

    private fun configureOsmdroid() {
        Configuration.getInstance().apply {
            // The package name is sent as the HTTP User-Agent on tile downloads.
            userAgentValue = packageName
            // Cache de tiles en el filesystem: el usuario puede navegar
            // offline lo que ya haya cargado. TTL ~30 días, máximo ~300 MB.
            val baseDir = File(cacheDir, "osmdroid")
            osmdroidBasePath = baseDir
            osmdroidTileCache = File(baseDir, "tiles")
            tileFileSystemCacheMaxBytes = TILE_CACHE_MAX_BYTES
            // Trim size sits below the maximum, so once the cache passes 300 MB osmdroid shrinks
            // it to about 250 MB and not just under the cap.
            tileFileSystemCacheTrimBytes = TILE_CACHE_TRIM_BYTES
            expirationExtendedDuration = TILE_CACHE_EXPIRATION_MS
        }
        // A null or blank template falls back to MAPNIK. A non-blank one builds a source for zoom
        // 0 to 19 with 256 px .png tiles, and the template is its only base URL.
        tileSource = ServiceLocator.prefs.tileUrlTemplate?.takeIf { it.isNotBlank() }
            ?.let { XYTileSource("custom", 0, 19, 256, ".png", arrayOf(it)) }
            ?: TileSourceFactory.MAPNIK
    }

    companion object {
        const val CHANNEL_DUTY = "ds_cadete_duty"
        const val CHANNEL_ALERTS = "ds_cadete_alerts"
        const val CHANNEL_NEW_SHIPMENTS = "ds_cadete_new_shipments"
        const val CHANNEL_PUSH = "ds_cadete_push"
        /**
         * 30 days × 24 h × 3600 s × 1000 ms = 2,592,000,000 ms.
         */
        private const val TILE_CACHE_EXPIRATION_MS = 2592000000L
        private const val TILE_CACHE_MAX_BYTES = 300000000L
        private const val TILE_CACHE_TRIM_BYTES = 250000000L
        /**
         * Holds MAPNIK until configureOsmdroid replaces it during onCreate.
         */
        var tileSource: ITileSource = TileSourceFactory.MAPNIK
    }
}
