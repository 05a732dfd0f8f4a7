package uy.dalviren.cadete.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambdaInstance

// Holds the composable lambdas of the account screen as shared singleton instances. Named apart from
// the ComposableSingletons class the Compose compiler generates for AccountScreen.kt.
@Suppress("UNCHECKED_CAST")
internal object AccountScreenComposables {

    /**
     * Each key names this lambda's group in the composition, so keep every key fixed and distinct;
     * changing one makes Compose treat the content as new and discard its remembered state.
     */
    internal val retryPushLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1233531546,
        tracked = false,
        block = RetryPushLabelContent,
    ).unchecked()

    internal val checkUpdateLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 165422056,
        tracked = false,
        block = CheckUpdateLabelContent,
    ).unchecked()

    internal val topBarTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1858205523,
        tracked = false,
        block = TopBarTitleContent,
    ) as Function2<Composer, Int, Unit>

    internal val backIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 988754926,
        tracked = false,
        block = BackIconContent,
    ) as Function2<Composer, Int, Unit>

    internal val phoneLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1522055588,
        tracked = false,
        block = PhoneLabelContent,
    ) as Function2<Composer, Int, Unit>

    internal val zoneListLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -2138423045,
        tracked = false,
        block = ZoneListLabelContent,
    ) as Function2<Composer, Int, Unit>

    /**
     * Receives the SnackbarData of the message currently being shown.
     */
    internal val snackbar: Function3<SnackbarData, Composer, Int, Unit> = composableLambdaInstance(
        key = -235789527,
        tracked = false,
        block = SnackbarContent,
    ).unchecked()

    internal val zoneMapLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 792190562,
        tracked = false,
        block = ZoneMapLabelContent,
    ) as Function2<Composer, Int, Unit>

    internal val logoutDialogTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 2059959833,
        tracked = false,
        block = LogoutDialogTitleContent,
    ) as Function2<Composer, Int, Unit>

    internal val logoutDialogText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1356096858,
        tracked = false,
        block = LogoutDialogTextContent,
    ) as Function2<Composer, Int, Unit>

    internal val phoneHint: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 652233883,
        tracked = false,
        block = PhoneHintContent,
    ) as Function2<Composer, Int, Unit>

    internal val logoutButtonLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 466636878,
        tracked = false,
        block = LogoutButtonLabelContent,
    ).unchecked()
}

/**
 * A composable lambda is every FunctionN at once, and Kotlin's checked cast to Function3 reads its
 * arity as 2 and fails; this cast is not checked (the field's own type check passes).
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.unchecked(): T = this as T

/** Shows a lambda of [AccountScreenComposables] in the current composition. */
@Composable
internal fun Function2<Composer, Int, Unit>.Show() = invoke(currentComposer, 0)

/** Shows a lambda of [AccountScreenComposables] that takes a scope or a value. */
@Composable
internal fun <T> Function3<T, Composer, Int, Unit>.Show(arg: T) = invoke(arg, currentComposer, 0)

/**
 * A block with a parameter must be a plain Function3: a composable lambda as block would be cast
 * to Function3 by the lambda holding it, a checked cast that fails on it (as in [unchecked]).
 */
private fun <T> plain(content: @Composable (T) -> Unit): (T, Composer, Int) -> Unit {
    val composed: (T, Composer, Int) -> Unit = content.unchecked()
    return { arg, composer, changed -> composed(arg, composer, changed) }
}

// The blocks: texts of the push retry, update and logout buttons (RowScope), of the top bar, the phone
// field and the zone view switch, of the logout dialog, and the snackbar.
internal val RetryPushLabelContent = plain<RowScope> { Text("Reintentar") }
internal val LogoutDialogTextContent: @Composable () -> Unit = { Text("¿Cerrar la sesión en este dispositivo?") }
internal val PhoneHintContent: @Composable () -> Unit = { Text("8 ó 9 dígitos, con o sin 598") }
internal val LogoutButtonLabelContent = plain<RowScope> { Text("Cerrar sesión") }
internal val CheckUpdateLabelContent = plain<RowScope> { Text("Buscar actualización") }
internal val TopBarTitleContent: @Composable () -> Unit = { Text("Cuenta y dispositivo") }
internal val BackIconContent: @Composable () -> Unit = { Icon(Icons.Filled.ArrowBack, contentDescription = "Volver") }
internal val PhoneLabelContent: @Composable () -> Unit = { Text("Teléfono") }
internal val ZoneListLabelContent: @Composable () -> Unit = { Text("Lista") }
internal val SnackbarContent = plain<SnackbarData> { data -> Snackbar(data) }
internal val ZoneMapLabelContent: @Composable () -> Unit = { Text("Mapa") }
internal val LogoutDialogTitleContent: @Composable () -> Unit = { Text("Cerrar sesión") }
