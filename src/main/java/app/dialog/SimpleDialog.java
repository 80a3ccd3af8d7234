/*
 * One-button info dialog with settable message and button text. A click on the close button first
 * runs the optional listener, then dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import tracing.Trace;

public class SimpleDialog extends BaseDialog {
    Button closeButton;
    TextView messageView;
    /**
     * Optional; when null, the button only dismisses.
     */
    View.OnClickListener clickListener = null;

    public SimpleDialog(Activity activity) {
        super(activity);
        dialog = new AppCompatDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is set by resource id, so the dialog inflates it itself.
        dialog.setContentView(R.layout.dialog_info);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageView = dialog.findViewById(R.id.info_view);
        closeButton = dialog.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
    }

    public void setButtonText(String label) {
        closeButton.setText(label);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setButtonListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        Trace.onClickEnter(view);

        try {
            if (clickListener != null) {
                // The listener receives the close button view and runs while the dialog is still
                // showing.
                clickListener.onClick(view);
            }

            // Reached whether or not a listener is set; if the listener throws, dismiss is skipped
            // but the finally block still runs Trace exit.
            dialog.dismiss();
        } finally {
            Trace.onClickExit();
        }
    }
}
