package uy.dalviren.cadete.ui.detail

import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel

import uy.dalviren.cadete.ServiceLocator

/**
 * Pager horizontal sobre el orden de la ruta. Cada página crea su propio
 * [ShipmentDetailViewModel] con clave de navegación diferente: sin `key` única,
 * `viewModel()` reutilizaría la misma instancia y no cargaría el envío nuevo.
 */
@Composable
fun ShipmentDetailPager(
    shipmentId: Long,
    onBack: () -> Unit,
    onGoToPod: (Long) -> Unit,
    onGoToFailed: (Long) -> Unit,
    onGoToReschedule: (Long, String?) -> Unit,
    onNavigateStop: (Long, String?) -> Unit,
) {
    // El orden visible de la ruta depende del caché local: al cargar viene vacío.
    val shipments by ServiceLocator.shipmentRepository.observeShipments().collectAsState(
        initial = emptyList(),
    )
    val ids = remember(shipments, shipmentId) {
        val ordered = ShipmentPagerLogic.orderedIds(shipments, shipmentId)
        // Sin caché todavía: página única con el envío pedido para que cargue igual.
        if (ordered.isEmpty()) listOf(shipmentId) else ordered
    }
    // indexOf gives -1 when the requested shipment is not in the ordered list, and clamping opens
    // the first page instead. initialPage is only read when the state is first created (before the
    // cache loads), so the pager moves to the requested shipment once the cache holds it.
    val pagerState = rememberPagerState(
        initialPage = ids.indexOf(shipmentId).coerceAtLeast(0),
        pageCount = { ids.size },
    )
    LaunchedEffect(shipments.any { it.id == shipmentId }) { pagerState.scrollToPage(ids.indexOf(shipmentId).coerceAtLeast(0)) }

    HorizontalPager(
        state = pagerState,
        key = { page -> ids.getOrElse(page) { shipmentId } },
    ) { page ->
        val pageId = ids.getOrElse(page) { shipmentId }
        val viewModel: ShipmentDetailViewModel = viewModel(
            key = "detail-$pageId",
            factory = ShipmentDetailViewModel.Factory(pageId),
        )
        ShipmentDetailScreen(
            shipmentId = pageId,
            onBack = onBack,
            onGoToPod = onGoToPod,
            onGoToFailed = onGoToFailed,
            onGoToReschedule = onGoToReschedule,
            onNavigateStop = onNavigateStop,
            viewModel = viewModel,
        )
    }
}
