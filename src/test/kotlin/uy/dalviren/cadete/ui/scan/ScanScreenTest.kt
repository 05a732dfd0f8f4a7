package uy.dalviren.cadete.ui.scan

import android.Manifest
import android.view.View
import android.view.ViewGroup
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import uy.dalviren.cadete.testing.AppTestBase

/** Batch pickup by scanning labels, reached from "Mis envíos", against the backend stand-in. */
class ScanScreenTest : AppTestBase() {

    private fun find(v: View): DecoratedBarcodeView? {
        if (v is DecoratedBarcodeView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }

    /** Hands [code] to the scanner view's callback, as its decoder does on a read QR. */
    private fun scan(code: String) {
        val view = find(activity.window.decorView)!!.barcodeView
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(view) as BarcodeCallback
        callback.barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE), null))
        idle(500)
    }

    @Test
    fun scannedLabelsArePickedUpTogether() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        signInAsCourier()
        launch()
        waitForText("¡Hola, Juan!")
        click("Menú")
        click("Mis envíos")
        waitForText("DS-000101")
        click("Escanear")
        click("Empezar a escanear")
        // 101 (requested) by its label's tracking URL, 102 (accepted) by its name, then a code of nobody's.
        scan(backend.shipment(101)!!["tracking_url"] as String)
        scan("DS-000102")
        waitForText("2 escaneados")
        scan("ZZ-404")
        waitForText("Ese envío no está asignado a vos")
        click("Terminar")
        click("Marcar 2 como retirados")
        waitForText("¡Hola, Juan!", timeoutMs = 30_000)
        // A pickup whose answer is slow counts as done on screen; the queue's next sync delivers it.
        waitForSync(30_000, "not picked up") { listOf(101L, 102L).all { backend.shipment(it)!!["state"] == "in_transit" } }
        assertEquals(listOf("accepted", "picked_up"), backend.events.filter { it["shipment_id"] == 101L }.map { it["type"] })
    }
}
