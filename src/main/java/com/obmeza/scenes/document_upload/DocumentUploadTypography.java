package com.obmeza.scenes.document_upload;

import units.Units;

import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.n_2;
import androidx.compose.ui.text.font.r_2;

public final class DocumentUploadTypography {
    public static final DocumentUploadTypography instance = new DocumentUploadTypography();
    private static final TextStyle titleStyle;

    static {
        long SpSize_Title = Units.sp((int) 14);
        // Built once when the class loads and shared by every caller of getTitleStyle: 14sp text
        // at weight 500 with a 21sp line height.
        titleStyle = new TextStyle(ColorKt.Color(4282401349L), SpSize_Title, new FontWeight(500), null, null, n_2.a(r_2.b(2131296256, null, 0, 0, 14, null)), null, 0L, null, null, null, 0L, null, null, null, 0, 0, Units.sp((int) 21), null, null, null, 0, 0, null, 16646104, null);
    }

    private DocumentUploadTypography() {
    }

    public final TextStyle getTitleStyle() {
        return titleStyle;
    }
}
