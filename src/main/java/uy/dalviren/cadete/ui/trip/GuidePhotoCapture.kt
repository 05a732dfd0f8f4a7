/*
 * Prepares a cache file for a guide photo, records which shipment it belongs to, and starts the
 * camera launcher with a shareable URI.
 */
package uy.dalviren.cadete.ui.trip

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File
import uy.dalviren.cadete.data.api.dto.Shipment

/**
 * Crea un archivo en la cache servido por FileProvider, registra el pendiente
 * (envioId -> File) y lanza la captura.
 */
internal class GuidePhotoCapture(

    private val context: Context,

    private val envio: Shipment,

    private val launcher: ManagedActivityResultLauncher<Uri, Boolean>,

    private val pending: MutableState<Pair<Long, File>?>,

) : () -> Unit {

    override fun invoke() {
        val dir = File(context.cacheDir, "camera_captures").apply { mkdirs() }
        // Putting nanoTime in the name keeps each capture's file distinct.
        val file = File(dir, "guide_${System.nanoTime()}.jpg")
        // This is set before launch so the result can be matched to this shipment; a new capture
        // replaces any earlier pair.
        pending.value = envio.id to file
        val uri = FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider", file
        )
        launcher.launch(uri)
    }

}
