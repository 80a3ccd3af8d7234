/*
 * Keeps one composable lambda in a singleton, so all callers share the same instance.
 */
package app.biometric

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletons {
	/**
	 * Needs a RowScope receiver, so it can run only inside a row slot.
	 */
	val okButtonContent: @Composable RowScope.() -> Unit = {
		Text("OK", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
	}
}
