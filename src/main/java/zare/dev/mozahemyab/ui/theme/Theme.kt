package zare.dev.mozahemyab.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The app's colours, as R.color names them.
val PrimaryOrange = Color(0xFFE65100)
val AccentOrange = Color(0xFFFF9800)
val CoolBlue = Color(0xFF1565C0)
val SurfaceDark = Color(0xFF263238)

private val MozahemYabColors = lightColorScheme(
    primary = PrimaryOrange,
    onPrimary = Color.White,
    secondary = CoolBlue,
    onSecondary = Color.White,
    tertiary = AccentOrange,
    onBackground = SurfaceDark,
    onSurface = SurfaceDark
)

@Composable
fun MozahemYabTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = MozahemYabColors, content = content)
}
