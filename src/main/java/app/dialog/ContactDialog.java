/*
 * Contact dialog whose panel grows in by scaling on show and shrinks before dismissal. It uses
 * BackAwareDialog with itself as back listener, so the back key plays the same closing animation
 * instead of dismissing at once. The done button just closes; the email button closes and, after
 * the animation ends, opens a chooser for a prefilled email.
 */
package app.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import tracing.Trace;

public class ContactDialog extends BaseDialog implements BackAwareDialog.BackListener {
    Button okButton;
    Button emailButton;

    LinearLayout panel;

    Activity activity;

    public ContactDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Must be a BackAwareDialog, because the constructor casts it to set the back listener.
        dialog = new BackAwareDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        dialog.setContentView(inflater.inflate(R.layout.dialog_account_contact, null));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(this.activity.getColor(R.color.transparentBlack)));
        okButton = dialog.findViewById(R.id.done_button);
        emailButton = dialog.findViewById(R.id.email_button);
        panel = dialog.findViewById(R.id.contact_panel);

        emailButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        ((BackAwareDialog)dialog).setBackListener(this);
    }

    private void sendEmail() {
        // Builds a mailto URI whose subject and empty body are percent-encoded by Uri.encode.
        Uri uri = Uri.parse("mailto:questions@support.example?subject="
                + Uri.encode("I have questions about my account") + "&body=" + Uri.encode(""));
        // ACTION_SENDTO with a mailto URI targets apps that handle email; createChooser lets the
        // user pick one.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        activity.startActivity(Intent.createChooser(sendIntent, "Send email..."));
    }

    @Override
    public boolean onBack() {
        // Returning true stops the default back handling; the dialog is dismissed when the closing
        // animation ends.
        dismissWithCallback(null);
        return true;
    }

    @Override
    public void showAndSize() {
        super.showAndSize();

        // Starting at scaleY 0 with the pivot at the recorded display height makes the panel grow
        // from that edge over 500 ms; if showAndSize did not show the dialog, the height is 0 and
        // the pivot is the top.
        panel.setScaleY(0);
        panel.setPivotY(getHeight());
        // setListener(null) clears any listener that dismissWithCallback left on the view's reused
        // animator, so ending this animation does not dismiss the dialog.
        panel.animate().scaleY(1).setInterpolator(new DecelerateInterpolator()).setDuration(500).setListener(null).start();
    }

    public void dismissWithCallback(DismissListener listener) {
        // No duration is set here, so the animator keeps its current duration;
        // ViewPropertyAnimator starts on its own without an explicit start.
        panel.animate().scaleY(0).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismissal and the callback both wait for the end of the animation, so the
                // chooser from sendEmail opens only after the dialog has gone.
                dialog.dismiss();

                if (listener != null) {
                    listener.onDismissed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    @Override
    public void onClick(View view) {
        Trace.onClickEnter(view);

        try {
            switch (view.getId()) {
                case R.id.done_button:
                   dismissWithCallback(null);
                   break;
                case R.id.email_button:
                    dismissWithCallback(() -> sendEmail());
                    break;
            }
        } finally {
            Trace.onClickExit();
        }
    }

    /**
     * Callback run after the closing animation has dismissed the dialog.
     */
    private interface DismissListener {
        void onDismissed();
    }
}
