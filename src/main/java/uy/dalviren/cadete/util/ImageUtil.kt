package uy.dalviren.cadete.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** Fotos de la cámara listas para subir. */
object ImageUtil {
    /** Lado mayor de la foto subida, en píxeles. */
    private const val MAX_SIDE_PX = 1600
    private const val JPEG_QUALITY = 80

    /**
     * Escribe en [dst] la foto [src] achicada a [MAX_SIDE_PX] de lado mayor, derecha según su EXIF,
     * como JPEG. Si [src] no se puede leer como imagen se copia tal cual, para que [dst] exista
     * igual. Devuelve false solo si no se pudo escribir nada.
     */
    suspend fun compressToJpeg(src: File, dst: File): Boolean = withContext(Dispatchers.IO) {
        try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(src.absolutePath, bounds)
            // Power-of-two sampling first (cheap), then an exact scale below.
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE_PX) sample *= 2
            val decoded = BitmapFactory.decodeFile(src.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
            if (decoded == null) {
                src.copyTo(dst, overwrite = true)
                return@withContext true
            }
            val scale = minOf(1f, MAX_SIDE_PX.toFloat() / maxOf(decoded.width, decoded.height))
            val matrix = Matrix().apply {
                postScale(scale, scale)
                postRotate(exifRotation(src).toFloat())
            }
            val out = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
            dst.outputStream().use { out.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun exifRotation(file: File): Int =
        when (ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
}
