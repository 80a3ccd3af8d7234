package app.biometric

import androidx.compose.foundation.layout.c0_2
import androidx.compose.material3.Q_2
import androidx.compose.runtime.internal.c_2
import androidx.compose.runtime.n_2
import androidx.compose.ui.graphics.y0_2
import androidx.compose.ui.text.font.C_2
import X.y_2

internal object ComposableSingletons {
	/**
	 * Built once in this object, so every use shares the same lambda instance.
	 */
	val okButtonContent: (c0_2, n_2, Int) -> Unit =
		c_2.c(1536948991, false, object : (c0_2, n_2, Int) -> Unit {
			override fun invoke(scope: c0_2, composer: n_2, flags: Int) {
				// Skip when nothing changed and the composer allows skipping
				if (flags and 0x51 != 16 || !composer.s()) {
					// The label, color and size are fixed here, so callers cannot restyle the
					// button text.
					val fontSize = y_2.f(16)
					val textStyle = C_2.e.c()
					Q_2.b(
						"OK",
						null, 
						y0_2.b.g(),
						fontSize,
						null,
						textStyle,
						null, 
						0L,
						null,
						null, 
						0L,
						0,
						false,
						0,
						0, 
						null, 
						null, 
						composer, 
						200070, 
						0,
						131026
					)
				} else {
					composer.z()
				}
				return Unit
			}
		}) as (c0_2, n_2, Int) -> Unit
}
