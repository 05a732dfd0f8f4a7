/*
 * Photo callback that does nothing and ignores both the id and the file.
 */
package uy.dalviren.cadete.ui.trip

import java.io.File

private object TripPhotoSink : (Long, File) -> Unit {

    override fun invoke(
        id: Long,
        file: File,
    ) {
    }

}
