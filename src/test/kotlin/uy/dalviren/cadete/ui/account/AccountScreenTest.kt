package uy.dalviren.cadete.ui.account

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.testing.AppTestBase

/** The account screen (J16-J18, J21) from the trip's menu, against the backend stand-in. */
class AccountScreenTest : AppTestBase() {
    private fun profile() = backend.couriers.first()["profile"] as Map<*, *>

    private fun openAccount() {
        signInAsCourier()
        launch()
        click("Menú")
        click("Cuenta y dispositivo")
        waitForText("Guardar contacto")
    }

    /** Like click(), but the first match: the two zone sections show the same chip labels. */
    private fun clickFirst(text: String) {
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        roots().flatMap { it.semanticsOwner.rootSemanticsNode.all() }.first { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun phoneEditIsSaved() {
        openAccount()
        waitForText("099123456") // fetched from me/profile
        typeInto("Teléfono", "098 765 432")
        click("Guardar contacto")
        waitForText("Guardado")
        assertEquals("098 765 432", profile()["phone"])
    }

    @Test
    fun zonesAreSaved() {
        openAccount()
        clickFirst("Montevideo Este 0/3") // the regular zones' chip; the Súper Express one follows
        click("Guardar zonas")
        waitForText("Guardado")
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L, 6L), profile()["zone_ids"])
    }

    @Test
    fun noZoneSelectedIsRefused() {
        openAccount()
        click("Montevideo Sur 3/3") // the courier's three zones, all in this group
        click("Guardar zonas")
        waitForText("Elegí al menos una zona.")
        assertEquals(listOf(1.0, 2.0, 3.0), profile()["zone_ids"])
    }

    @Test
    fun logoutGoesBackToSignIn() {
        openAccount()
        click("Cerrar sesión")
        click("Salir")
        waitForText("Enviarme el código")
        assertTrue(backend.pushTokens.isEmpty())
    }
}
