package uy.dalviren.cadete.ui.trip

import java.io.File

/** Callback vacío (envioId, File) usado por NoTripContent. */
private object NoTripPhotoSink : (Long, File) -> Unit {

    /**
     * Does nothing; the file is neither read nor deleted here.
     */
    override fun invoke(
        envioId: Long,
        file: File,
    ) {
    }

}
