/*
 * Defines the app's Material 3 light theme, its brand colors and the top bar colors. DsCadeteTheme
 * applies LightColors and AppTypography to its content. Any scheme color or text style not set
 * here keeps the Material 3 default. Top bars must pass dsTopAppBarColors themselves to get the
 * brighter green.
 */
package uy.dalviren.cadete.ui.theme

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

// Paleta
val dsBlue = Color(0xFF1F4E9D)
val DsBlueDark = Color(0xFF0F2E63)
val DsGreen = Color(0xFF12A150)
val dsGreenDark = Color(0xFF0B8A40)
val DsGreenContainer = Color(0xFFE3F6EA)
val dsBrandGreen = Color(0xFF17BB59)

val dsRed = Color(0xFFC62828)
val dsOrange = Color(0xFFEF6C00)

/**
 * Primary is the darker green, so buttons and other primary-colored parts use dsGreenDark with
 * white content.
 */
private val LightColors = lightColorScheme(
    primary = dsGreenDark,
    onPrimary = Color.White,
    primaryContainer = DsGreenContainer,
    secondary = dsBlue,
    background = Color(0xFFF5F6F8),
    surface = Color.White
)

/**
 * Only these three styles are enlarged, to 18sp for body and label text and 24sp for titles; the
 * other styles keep their default sizes.
 */
private val AppTypography = Typography(
    bodyLarge = TextStyle(fontSize = 18.sp),
    labelLarge = TextStyle(fontSize = 18.sp),
    titleLarge = TextStyle(fontSize = 24.sp)
)

/**
 * Top bars use DsGreen rather than the scheme's primary color (dsGreenDark), so they have to pass
 * these colors themselves.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun dsTopAppBarColors() = TopAppBarDefaults.topAppBarColors(
    containerColor = DsGreen,
    navigationIconContentColor = Color.White,
    titleContentColor = Color.White,
    actionIconContentColor = Color.White
)

@Composable
fun DsCadeteTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = LightColors, typography = AppTypography, content = content)
}
