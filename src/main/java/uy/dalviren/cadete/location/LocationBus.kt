package uy.dalviren.cadete.location

import android.location.Location
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Bus en proceso para compartir ubicaciones. Con replay 1 el último fix queda
 * disponible para los consumidores nuevos.
 */
object LocationBus {
  /**
   * With the default overflow, emit can suspend behind a slow collector. With no collectors, the
   * replayed fix is simply replaced.
   */
  val locations = MutableSharedFlow<Location>(replay = 1)

  /** Indica si se pide el ritmo alto de actualización de ubicación. */
  val highRate = MutableStateFlow(false)
}
