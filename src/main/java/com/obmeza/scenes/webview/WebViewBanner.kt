/*
 * Draws a dismissible banner: a gray full-height column holding a white, elevated card with an
 * icon, a message and a Close text button. Visibility lives only in local remembered state, so
 * tapping Close removes just the card while the gray column stays, and the caller gets no
 * callback.
 */
package com.obmeza.scenes.webview

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.ui.ColorPalette
import app.ui.TextStyles

// Card with an icon and a message that stays visible until Close is tapped.
@Composable
fun ShowMessageCard(message: String, iconRes: Int) {
    // remember keeps this flag across recompositions, so the card stays hidden after Close. New
    // message or iconRes values do not bring it back, because remember has no keys here. The flag
    // starts over only when this composable leaves the composition and enters it again.
    val canShowMessage = remember { mutableStateOf(true) }
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .background(Color.Gray)
    ) {
        // When false, nothing is emitted inside the column, so the card and its space are gone.
        if (canShowMessage.value) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 40.dp)
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(4.dp),
                colors = CardDefaults.cardColors(
                    containerColor = ColorPalette.whiteColor
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 8.dp
                )
            ) {
                // The fixed 65 dp height minus 12 dp padding on each side leaves 41 dp for
                // content, which fits the 32 dp icon and the 36 dp button. The row does not grow
                // for longer messages.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(65.dp)
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With a null contentDescription, accessibility services skip the icon. The 8
                    // dp end padding sits inside the 32 dp size, so the drawn image is 24 dp wide.
                    Image(
                        painter = painterResource(id = iconRes),
                        contentDescription = null,
                        modifier = Modifier
                            .size(32.dp)
                            .padding(end = 8.dp)
                    )
                    // weight(1f) gives the text all the width left after the icon and button,
                    // which keeps Close at the right edge.
                    Text(
                        text = message,
                        modifier = Modifier.weight(1f),
                        color = Color.Black,
                        style = TextStyles.headingStyle
                    )
                    // Zero content padding and a 36 dp minimum height keep the button inside the
                    // row's 41 dp content height.
                    TextButton(
                        onClick = {
                            canShowMessage.value = false
                        },
                        modifier = Modifier.defaultMinSize(minHeight = 36.dp),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Text(
                            "Close",
                            style = TextStyles.headingStyle.copy(color = ColorPalette.successColor)
                        )
                    }
                }
            }
        }
    }
}
