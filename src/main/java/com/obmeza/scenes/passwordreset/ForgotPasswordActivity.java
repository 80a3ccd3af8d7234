/*
 * Drives a password-recovery flow whose screens are Compose content fed by a RecoveryViewModel.
 * onCreate gives the view model four callbacks: back, email entered, date of birth plus last four
 * SSN digits, and code complete. Each callback reaches one of the network methods below or starts
 * ResetPasswordActivity. An entered email first goes to the forgot-password call, and its response
 * chooses the next step: a resend screen, the multiple-account check, or an error dialog. The
 * multiple-account check can go on to the email lookup. Every network method shows the loading
 * indicator first and hides it on each callback path, and view-model steps that change screens are
 * posted to the UI thread.
 */
package com.obmeza.scenes.passwordreset;

import kotlin.Unit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;

import app.api.AuthService;

import app.ui.BaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import com.adobe.marketing.mobile.MobileCore;
import com.obmeza.R;
import com.obmeza.network.models.ApiError;
import com.obmeza.scenes.authenticate.models.DupeCheck;
import com.obmeza.scenes.authenticate.models.DupeCheckWithDOB;
import com.obmeza.scenes.authenticate.models.ForgotPasswordV6;
import com.obmeza.scenes.authenticate.models.MultipleAccountCheck;

import app.biometric.ComposeScreens;

import com.obmeza.databinding.EditFormBinding;

import devliving.online.securedpreferencestore.SecuredPreferenceStore;

import app.network.ApiClient;
import app.network.PgxCallback;

import app.chat.RecoveryViewModel;

import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity {

    /**
     * The view model holds the Compose screen state and the callbacks set in onCreate; each
     * activity instance creates its own.
     */
    RecoveryViewModel presenter = new RecoveryViewModel();
    AuthService authService = ApiClient.createPlainService(AuthService.class);

    int attemptCount = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EditFormBinding binding = EditFormBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ComposeView composeView = binding.composeView;

        ForgotPasswordActivity activity = this;
        // These lambdas adapt private activity methods to the Kotlin function types the view model
        // setters take.
        Function0<Unit> onBack = () -> activity.goBack();
        // The first argument is the date of birth and the second the last four SSN digits.
        Function2<String, String, Unit> onSubmitCredentials = (String dob, String ssn) -> activity.submitDobAndSsn(dob, ssn);
        Function1<String, Unit> onEmailEntered = (String email) -> activity.saveAndRequestReset(email);
        Function1<String, Unit> onCodeComplete = (String code) -> activity.openResetScreenAsync(code);

        presenter.setOnBack(onBack);
        presenter.setOnEmailEntered(onEmailEntered);
        presenter.setOnSubmitCredentials(onSubmitCredentials);
        presenter.setOnCodeComplete(onCodeComplete);

        // Screen content is attached only when the binding supplies a ComposeView.
        if (composeView != null) {
            ComposeScreens.setScreenContent(composeView, presenter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The trace enter/exit calls wrap handling of the menu item, and the finally block runs
        // the exit call on every return path.
        tracing.Trace.onMenuItemEnter(item);
        try {
            // The toolbar home button closes the activity instead of using the default up
            // navigation.
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }

            return super.onOptionsItemSelected(item);
        } finally {
            tracing.Trace.onMenuItemExit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the analytics state every time the screen becomes visible, including when the
        // user comes back from the reset screen.
        MobileCore.trackState(getString(R.string.passwordResetCredentialsState), null);
    }


    private Unit goBack() {
        onBackPressed();
        return null;
    }

    private Unit submitDobAndSsn(String dob, String ssn) {
        checkDobAndSsn(dob, ssn);
        return null;
    }

    /**
     * The reset request starts before the email is saved under "emailToReset" in the secured
     * store. Because apply writes asynchronously, the network call and the save are not ordered
     * with respect to each other.
     */
    private Unit saveAndRequestReset(String email) {
        requestPasswordReset(email);
        SecuredPreferenceStore.getSharedInstance().edit().putString("emailToReset", email).apply();
        return null;
    }

    private void openResetScreenOnUi(String code) {
        openResetScreen(code);
    }

    private Unit openResetScreenAsync(String code) {
        runOnUiThread(() -> openResetScreenOnUi(code));
        return null;
    }

    private void openResetScreen(String code) {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        // The code is stored under "code" in the secured store rather than passed as an Intent
        // extra.
        SecuredPreferenceStore.getSharedInstance().edit().putString("code", code).apply();
        startActivity(intent);
    }

    /**
     * Last step of the LEGACY branch, reached only when the multiple-account check reports a
     * unique account. On success the view model advances via submit.
     */
    public void checkEmailExists(String email) {
        showLoading();
        DupeCheck.Request request = new DupeCheck.Request(email);
        authService.dupeCheck(request).enqueue(new PgxCallback<DupeCheck.Response>() {
            @Override
            public void onSuccess(DupeCheck.Response data) {
                hideLoading();
                runOnUiThread(this::submit);
            }

            private void submit() {
                presenter.submit();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideLoading();
                presenter.showDialog("Sorry. We encountered a problem trying to find your email.");
            }

            @Override
            public void onError(Response<?> rawResponse, ApiError error) {
                hideLoading();
                String message = "Sorry. We encountered a problem trying to find your email.";
                // The server's message replaces the default text when it has one.
                if (error.getMessage() != null) {
                    message = error.getMessage();
                }
                presenter.showDialog(message);
            }
        });
    }

    /**
     * Runs when the date of birth and SSN digits are submitted. Success advances the view model,
     * and errors show the server message or "Error validating code".
     */
    public void checkDobAndSsn(String dob, String ssn) {
        showLoading();
        DupeCheckWithDOB.Request request = new DupeCheckWithDOB.Request(dob, ssn);
        authService.dupeCheckWithDob(request).enqueue(new PgxCallback<DupeCheckWithDOB.Response>() {
            @Override
            public void onSuccess(DupeCheckWithDOB.Response data) {
                hideLoading();
                runOnUiThread(this::submit);
            }

            private void submit() {
                presenter.submit();
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println(throwable.getMessage());
                hideLoading();
                presenter.showDialog("Sorry. We encountered a problem trying to find your email.");
            }

            @Override
            public void onError(Response<?> rawResponse, ApiError error) {
                hideLoading();
                String message = "Error validating code";
                if (error.getMessage() != null) {
                    message = error.getMessage();
                }
                presenter.showDialog(message);
            }
        });
    }

    public void requestPasswordReset(String email) {
        showLoading();
        ForgotPasswordV6.Request request = new ForgotPasswordV6.Request(email);
        authService.forgotPasswordV6(request).enqueue(new PgxCallback<ForgotPasswordV6.Response>() {
            @Override
            public void onSuccess(ForgotPasswordV6.Response data) {
                // Outcomes: a null body shows a generic dialog. When data is present, a null
                // destination shows an error, and otherwise the delivery medium picks the next
                // step. When data is absent, the exception's code and message decide what happens.
                hideLoading();
                if (data != null) {
                    if (data.getData() != null) {
                        String destination = data.getData().getData().getDestination();
                        String deliveryMedium = data.getData().getData().getDeliveryMedium();
                        if (destination == null) {
                            presenter.showDialog("Sorry. An error occurred when trying to find your email.");
                            return;
                        }
                        // A delivery medium of "LEGACY" sends the email through
                        // checkMultipleAccounts. Any other medium moves the view model to its
                        // resend step.
                        if (deliveryMedium.equals("LEGACY")) {
                            checkMultipleAccounts(email);
                        } else {
                            runOnUiThread(this::resend);
                        }
                    } else {
                        String message = data.getException().getErrorMessage();
                        String errorCode = data.getException().getErrorCode();
                        // Error code "RS-680" advances the view model with submit instead of
                        // showing the error message.
                        if (errorCode != null && errorCode.equals("RS-680")) {
                            runOnUiThread(this::submit);
                            return;
                        }
                        presenter.showDialog(message);
                    }
                } else {
                    presenter.showDialog("Sorry. Something went wrong.");
                }
            }

            private void resend() {
                presenter.resend();
            }

            private void submit() {
                presenter.submit();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideLoading();
                presenter.showUnknownEmail();
            }

            @Override
            public void onError(Response<?> rawResponse, ApiError error) {
                hideLoading();
                // The unknown-email state appears only when the error carries a code. Otherwise
                // the loading indicator is hidden and nothing is shown.
                if (error != null && error.getCode() != null) {
                    presenter.showUnknownEmail();
                }
            }
        });
    }

    /**
     * Part of the LEGACY path only. A unique account continues to checkEmailExists, and a
     * non-unique one just dismisses the view model's dialog on the UI thread.
     */
    public void checkMultipleAccounts(String email) {
        showLoading();
        MultipleAccountCheck.Request request = new MultipleAccountCheck.Request(email);
        authService.multipleAccountCheck(request).enqueue(new PgxCallback<MultipleAccountCheck.Response>() {
            @Override
            public void onSuccess(MultipleAccountCheck.Response data) {
                hideLoading();
                if (data.getData().getUnique()) {
                    checkEmailExists(email);
                } else {
                    runOnUiThread(this::dismissDialog);
                }
            }

            private void dismissDialog() {
                presenter.dismissDialog();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideLoading();
                presenter.showDialog("Sorry. We encountered a problem trying to find your email.");
            }

            @Override
            public void onError(Response<?> rawResponse, ApiError error) {
                hideLoading();
                String message = "Sorry. We encountered a problem trying to find your email.";
                if (error.getMessage() != null) {
                    message = error.getMessage();
                }
                // This error path calls showError, while the failure path above calls showDialog.
                presenter.showError(message);
            }
        });
    }
}
