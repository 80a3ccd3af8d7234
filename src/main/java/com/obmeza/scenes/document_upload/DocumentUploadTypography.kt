package com.obmeza.scenes.document_upload

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.obmeza.R

object DocumentUploadTypography {
    // Built once when the class loads and shared by every caller of titleStyle: 14sp text
    // at weight 500 with a 21sp line height.
    val titleStyle = TextStyle(
        color = Color(0xFF404245),
        fontSize = 14.sp,
        fontWeight = FontWeight(500),
        fontFamily = FontFamily(Font(R.font.acumin_variable_concept)),
        lineHeight = 21.sp
    )
}
