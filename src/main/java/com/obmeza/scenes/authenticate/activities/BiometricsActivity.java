/*
 * Runs a biometric prompt after permission, lock-screen and enrollment checks, and reports the
 * outcome to the caller as a result code. onCreate picks the path from the "requestCode" extra. A
 * value of 2 or 3, which is also the default, opens the prompt at once. Any other value shows a
 * Compose screen whose two callbacks either run checkAndAuthenticate or finish with result 4.
 * checkAndAuthenticate may first ask for USE_BIOMETRIC under request code 5587, and
 * onRequestPermissionsResult calls it again once the permission is granted. The prompt callbacks
 * and the enrollment dialog's Cancel button end the activity through finishWithResult.
 */
package com.obmeza.scenes.authenticate.activities;

import kotlin.Unit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obmeza.ObmeZaApplication;
import com.obmeza.R;

import app.biometric.ComposeScreens;

import com.obmeza.databinding.ComposeBinding;

import app.dialog.ConfirmDialog;

import java.util.concurrent.Executor;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import app.ui.BaseActivity;

/**
 * Runs a biometric check and reports only through the result code: RESULT_OK on success, 5 when
 * the error callback reports a lockout, and 4 for every other outcome. The result Intent carries no
 * extras.
 */
public class BiometricsActivity extends BaseActivity {

    /**
     * Holds the inflated layout for the activity's lifetime. Its composeView hosts the Compose
     * screen set up in onCreate.
     */
    private ComposeBinding binding;

    int attempts = 0;

    /**
     * Shown when no biometric is enrolled. The settings button leaves this activity open
     * underneath, so the user returns to it with no result set. Only Cancel finishes, with result
     * 4.
     */
    private void showBiometricNotSetupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Biometric login is not set up");
        builder.setMessage("You must register at least one biometric method.  Would you like to go to the device's settings?");
        builder.setPositiveButton("Biometric Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                dialog.dismiss();
                startActivity(intent);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult(false, false);
            }

        }).show();
    }

    /**
     * Shown when the device has no secure lock screen. Neither button finishes the activity or
     * sets a result. The settings button opens the new-password screen on top of this activity,
     * and Cancel only closes the dialog.
     */
    private void showLockScreenNotSetupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Lock Screen not setup");
        builder.setMessage("You must configure a lock screen in order to use this feature.  Would you like to go to the device's settings?");
        builder.setPositiveButton("Biometric Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                startActivity(intent);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }



    /**
     * Builds and shows the prompt. The callbacks run on the main executor, so finishWithResult is
     * called on the UI thread. Tapping "Cancel" arrives in onAuthenticationError as
     * ERROR_NEGATIVE_BUTTON, which is not a lockout code, so it gives result 4.
     */
    private void showBiometricPrompt() {
        Executor executor = ContextCompat.getMainExecutor(this);

        final BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Only the lockout codes count as lockout (result 5). Any other error code
                        // finishes with result 4.
                        if(errorCode != BiometricPrompt.ERROR_LOCKOUT && errorCode != BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                            finishWithResult(false, false);
                        }
                        else {
                            finishWithResult(false, true);
                        }
                    }

                    // A rejected biometric ends nothing. The prompt stays up for another try, and
                    // repeated failures can instead arrive in onAuthenticationError as a lockout.
                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        finishWithResult(true, false);
                    }
                });

        // When only biometric authenticators are allowed, PromptInfo.Builder.build needs a
        // non-empty negative button text. setConfirmationRequired(true) asks for an explicit
        // confirm after a passive biometric such as face.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric login for " + getResources().getString(R.string.app_name))
                .setSubtitle("Log in using your biometric credentials")
                .setNegativeButtonText("Cancel")
                .setConfirmationRequired(true)
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Static, so it acts only on the dialog passed in. checkAndAuthenticate builds that dialog
     * with a listener that requests the permission on confirm.
     */
    private static void showPermissionRationale(ConfirmDialog confirmDialog) {

        confirmDialog.setMessage("Biometric permission is required in order to enable this feature.");
        confirmDialog.showAndSize();
    }

    /**
     * Always returns null. The work is the side effect of checkAndAuthenticate.
     */
    private Unit startBiometricAuth() {
        checkAndAuthenticate();
        return null;
    }

    /**
     * Serves as the Compose screen's cancel callback. It sets result 4 without an Intent, the same
     * code that finishWithResult(false, false) returns, so the caller cannot tell the two apart.
     * Returns null as the Function0 value.
     */
    private Unit cancelAndFinish() {
        setResult(4);
        finish();
        return null;
    }


    /**
     * Checks permission, then a secure lock screen, then enrollment, and stops at the first check
     * that fails. Example: with the permission granted, a secure keyguard and BIOMETRIC_SUCCESS,
     * the prompt is shown. With the permission granted but no secure keyguard, the lock-screen
     * dialog is shown and the method returns.
     */
    public void checkAndAuthenticate() {
        Context context = ObmeZaApplication.getAppContext();

        // Both branches ask with request code 5587, so a grant reaches onRequestPermissionsResult,
        // which calls this method again.
        if(!hasBiometricPermission()) {
            if(shouldShowRequestPermissionRationale(Manifest.permission.USE_BIOMETRIC)) {
                ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        requestPermissions(new String[] { Manifest.permission.USE_BIOMETRIC }, 5587);
                    }

                    // Declining the rationale leaves the activity open with no result set.
                    @Override
                    public void onCancel() {

                    }
                });
                // runOnUiThread runs the dialog at once when already on the UI thread; otherwise
                // it posts it there.
                this.runOnUiThread(() -> {
                    showPermissionRationale(dialog);
                });
            }
            else {
                requestBiometricPermission();
            }
        }
        else {

            // Looked up through the application context, not through this activity.
            KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
            if(!keyguardManager.isKeyguardSecure()) {
                showLockScreenNotSetupDialog();
                return;
            }
            // BIOMETRIC_WEAK accepts Class 2 biometrics and anything stronger.
            int canAuthenticate = BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);  // returns an int code:
            // Only two codes are handled. Any other result, such as no hardware, falls through
            // with no prompt, no dialog and no result.
            switch(canAuthenticate) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        showBiometricPrompt();
                        break;

                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        // no biometric method is enrolled
                        showBiometricNotSetupDialog();
                        break;
                }
            }
    }


    /**
     * Reads the runtime grant for USE_BIOMETRIC only. checkAndAuthenticate calls it before any
     * other check.
     */
    public boolean hasBiometricPermission() {
        return checkSelfPermission(Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Return properly-formed result to the calling activity
     * @param success - whether biometric authentication succeeded
     * @param lockout - whether biometric authentication could not continue due to system lockout
     */
    public void finishWithResult(boolean success, boolean lockout) {
        // The Intent is empty, so the caller gets only the code. success is tested first, so
        // (true, true) still gives RESULT_OK.
        Intent result = new Intent();
        if(success) {
            setResult(Activity.RESULT_OK, result);
        }
        else if (lockout) {
            setResult(5, result);
        }
        else {
            setResult(4, result);   // treat authentication failure as a cancel
        }
        finish();
    }

    /**
     * 5587 must stay equal to the code checked in onRequestPermissionsResult and the one used by
     * the rationale dialog.
     */
    public void requestBiometricPermission() {
            requestPermissions(new String[]{Manifest.permission.USE_BIOMETRIC}, 5587);
    }

        /**
         * Shows either the prompt or the Compose screen, chosen by the "requestCode" extra.
         */
        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ComposeBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // Kotlin Function0 wrappers for the Compose screen. Each returns the Unit value of the
        // method it calls, which is null here.
        kotlin.jvm.functions.Function0<Unit> startAuth = () -> {
            return startBiometricAuth();
        };
        kotlin.jvm.functions.Function0<Unit> cancelAuth = () -> {
            return cancelAndFinish();
        };

        // A missing extra reads as 2. Example: an extra of 3 opens the prompt at once and skips
        // the permission and keyguard checks. An extra of 1 shows the Compose screen first, and
        // its start callback runs those checks.
        int requestCode = getIntent().getIntExtra("requestCode", 2);


        if(requestCode == 2 || requestCode == 3) {
            showBiometricPrompt();
        }
        else {
            ComposeScreens.setDismissableContent(binding.composeView, startAuth, cancelAuth);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant is checked, since one permission is requested. A denial, or an
        // empty array as from an interrupted request, does nothing and leaves the activity open
        // with no result.
        if (requestCode == 5587 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkAndAuthenticate();
        }
    }
}
