/*
 * Two-button confirmation dialog. The constructor inflates the confirm layout into a titleless
 * dialog with a transparent window background and binds its views. Each button click dismisses the
 * dialog first, then calls the listener's onCancel or onConfirm. The dialog is displayed through
 * the inherited showAndSize.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import tracing.Trace;

public class ConfirmDialog extends BaseDialog {
    Button cancelButton;
    Button confirmButton;
    TextView titleView;
    TextView messageView;
    /**
     * Must be non-null: onClick calls it without a check.
     */
    ConfirmListener listener;

    public interface ConfirmListener {
        public void onConfirm();
        public void onCancel();
    }

    public ConfirmDialog(Activity activity, ConfirmListener listener) {
        super(activity);
        dialog = new AppCompatDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating with a null root drops the layout parameters of the layout's root view; the
        // window size is set later by showAndSize.
        dialog.setContentView(inflater.inflate(R.layout.dialog_confirm, null));
        // The transparent window background leaves only the inflated layout visibly drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageView = dialog.findViewById(R.id.message_view);
        cancelButton = dialog.findViewById(R.id.exit_button);
        confirmButton = dialog.findViewById(R.id.ok_button);
        titleView = dialog.findViewById(R.id.title_view);

        this.listener = listener;

        // Both buttons share onClick, which tells them apart by view id.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void onClick(View view) {
        // Every click is bracketed by Trace enter and exit; the finally block runs the exit even
        // if a listener throws.
        Trace.onClickEnter(view);

        try {
            // Clicks from any other view id do nothing.
            switch (view.getId()) {
                case R.id.exit_button:
                    // Dismissing before the callback means the listener always runs with the
                    // dialog already closed.
                    dialog.dismiss();
                    listener.onCancel();
                    break;
                case R.id.ok_button:
                    dialog.dismiss();
                    listener.onConfirm();
                    break;
            }
        } finally {
            Trace.onClickExit();
        }
    }
}
