package uy.dalviren.cadete.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Holds the composable lambdas of the account screen as shared singleton instances.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$AccountScreenKt` {

    /**
     * Each key names this lambda's group in the composition, so keep every key fixed and distinct;
     * changing one makes Compose treat the content as new and discard its remembered state.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1233531546,
        tracked = false,
        block = AccountScreenLambda1,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 165422056,
        tracked = false,
        block = AccountScreenLambda5,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1858205523,
        tracked = false,
        block = AccountScreenLambda6,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 988754926,
        tracked = false,
        block = AccountScreenLambda7,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1522055588,
        tracked = false,
        block = AccountScreenLambda8,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -2138423045,
        tracked = false,
        block = AccountScreenLambda9,
    ) as Function2<Composer, Int, Unit>

    /**
     * Receives the SnackbarData of the message currently being shown.
     */
    internal val lambda_7: Function3<SnackbarData, Composer, Int, Unit> = composableLambdaInstance(
        key = -235789527,
        tracked = false,
        block = AccountScreenLambda10,
    ) as Function3<SnackbarData, Composer, Int, Unit>

    internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 792190562,
        tracked = false,
        block = AccountScreenLambda11,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 2059959833,
        tracked = false,
        block = AccountScreenLambda12,
    ) as Function2<Composer, Int, Unit>

    /**
     * Block names do not follow property numbers: lambda_2 to lambda_9 use blocks 5 to 12, and
     * lambda_10 to lambda_12 use blocks 2 to 4.
     */
    internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1356096858,
        tracked = false,
        block = AccountScreenLambda2,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 652233883,
        tracked = false,
        block = AccountScreenLambda3,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_12: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 466636878,
        tracked = false,
        block = AccountScreenLambda4,
    ) as Function3<RowScope, Composer, Int, Unit>
}
