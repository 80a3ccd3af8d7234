/*
 * Runs the set-new-password screen, which works in one of two modes chosen in onCreate. If a reset
 * code is saved in the secure preference store, the form shows at once and submitting sends the
 * new password with that code and the saved email. Otherwise the token from the opening link is
 * first checked through ResetPasswordPresenter, whose onResult either reveals the form and looks
 * up the account email or sends the user back to ForgotPasswordActivity. Both submit paths end in
 * showResult, which shows a success dialog leading to login or a toast with the error, while
 * PasswordWatcher keeps the submit button and field errors in step with the two password fields.
 */
package com.obmeza.scenes.passwordreset;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.adobe.marketing.mobile.MobileCore;
import com.google.android.material.textfield.TextInputLayout;
import com.obmeza.R;
import com.obmeza.custom_views.FragmentValidatePass;
import com.obmeza.network.models.ApiError;
import com.obmeza.network.models.shared.ApiResponse;
import com.obmeza.network.models.shared.StringDataApiResponse;
import com.obmeza.scenes.authenticate.activities.AuthenticateActivity;
import com.obmeza.scenes.authenticate.models.ConfirmPasswordCode;
import com.obmeza.scenes.authenticate.models.ResetPasswordRequest;

import app.api.AuthService;
import com.obmeza.databinding.TextInputFormBinding;
import devliving.online.securedpreferencestore.SecuredPreferenceStore;
import retrofit2.Response;
import app.network.ApiClient;
import app.network.PgxCallback;
import tracing.Trace;
import app.ui.BaseActivity;
import app.ui.ResetPasswordPresenter;
import app.ui.ResetPasswordPresenter.ResetCallback;

/**
 * Implements ResetCallback so the presenter can report the token check back through onResult.
 */
public class ResetPasswordActivity extends BaseActivity implements ResetCallback {

    private TextInputFormBinding binding;
    EditText passwordInput;
    EditText confirmInput;
    LinearLayout formContainer;
    EditText emailInput;
    Button submitButton;
    FragmentValidatePass fragment;
    SecuredPreferenceStore securePreferences = SecuredPreferenceStore.getSharedInstance();
    TextInputLayout confirmPasswordLayout;
    TextInputLayout passwordLayout;

    String email;
    Boolean passwordValid = false;

    /**
     * Token taken from the link's query string; set only in the link flow and used both for the
     * email lookup and for the reset request.
     */
    private String tempToken;
    /**
     * Field initializers run in textual order when the activity object is built, so the store is
     * obtained before these two read from it; both are read once, before onCreate, and later
     * removal of "code" from the store does not change resetCode here.
     */
    String resetCode = securePreferences.getString("code", "");
    String resetEmail = securePreferences.getString("emailToReset", "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TextInputFormBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        fragment = new FragmentValidatePass();

        passwordInput = binding.editPassword;
        // The layout's editUrl and textUrl views serve as the confirm-password field and its
        // layout.
        confirmInput = binding.editUrl;
        submitButton = binding.button;
        formContainer = binding.linearLayout;
        emailInput = binding.editEmail;
        confirmPasswordLayout = binding.textUrl;
        passwordLayout = binding.textPassword;

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_up);
        ab.setTitle(R.string.reset_password_title);

        Intent appLinkIntent = getIntent();
        Uri appLinkData = appLinkIntent.getData();

        // The validation fragment is shown in the wrapper; PasswordWatcher calls its
        // validatePassword on each edit.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentLayoutWrapper, fragment)
                .commit();

        attachWatchers();

        // The form starts invisible and is faded in only once a mode is known to be usable: at
        // once in the code flow, after a successful token check in the link flow.
        formContainer.setAlpha(0);

        // A non-empty saved code selects the code flow; when the key is absent the default is
        // empty and the link flow runs.
        if (!resetCode.isEmpty()) {
            email = resetEmail;
            // In this flow the email comes from preferences, so no lookup is made and the button
            // leads to resetPassword.
            submitButton.setOnClickListener(v -> handleResetClick(this, v));
            runOnUiThread(() -> {
                fadeInLayout();
            });
        }
        else {
            // If the intent has no data URI, getQueryParameter throws, and the screen goes back to
            // password recovery as for a token that is no longer valid.
            try {
                tempToken = appLinkData.getQueryParameter("token");
                ResetPasswordPresenter presenter = new ResetPasswordPresenter(this);
                // The loading state stays until onResult, and after it applyEmail, hides it.
                showLoading();
                presenter.resetPassword(tempToken);
                // The handler is set while the check is still running, but the form stays
                // invisible until the check succeeds.
                submitButton.setOnClickListener(v -> handleRequestClick(this, v));

            }catch (Exception e){ onResult(false); }
        }

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Trace.onMenuItemEnter(item);
        // Trace exit sits in finally so it is paired with the enter call on return and on
        // exception alike.
        try {
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        } finally {
            Trace.onMenuItemExit();
        }
    }

    private void fadeInLayout() {
        formContainer.animate().alpha(1).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen state to the analytics core each time the activity returns to the
        // foreground, not only on first creation.
        MobileCore.trackState(this.getString(R.string.passwordResetState), null);
    }
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResult(boolean success) {
        hideLoading();
        if(success){
            runOnUiThread(()-> {
                fadeInContent();
            });
            // The email lookup runs only after the token has been accepted, because it uses the
            // same token.
            fetchEmail();
        } else {
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("ExpiredToken", true);
            startActivity(intent);
            finish();
        }
    }

    private void fadeInContent(){
        formContainer.animate().alpha(1).start();
    }
    private void fetchEmail(){
        AuthService service = ApiClient.createPlainService(AuthService.class);
        // All three outcomes call deliverEmail, so the loading state is cleared in each case; only
        // onSuccess can pass a non-null email, so a server error or network failure hides the
        // email field.
        service.getEmailForToken(tempToken).enqueue(new PgxCallback<StringDataApiResponse>() {
            @Override
            public void onSuccess(StringDataApiResponse response) {
                deliverEmail(ResetPasswordActivity.this, response.data);
            }

            @Override
            public void onError(Response<?> rawResponse, ApiError error) {
                deliverEmail(ResetPasswordActivity.this, null);
            }

            @Override
            public void onFailure(Throwable err) {
                deliverEmail(ResetPasswordActivity.this, null);
            }
        });
    }
    private static void deliverEmail(ResetPasswordActivity act, String email){
        act.applyEmail(email);
    }
    private static void showDialog(AlertDialog.Builder builder){
        builder.show();
    }
    private void applyEmail(String email){
        // Posted to the UI thread because views are changed here and the caller is a network
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                if(email != null) {
                    ResetPasswordActivity.this.email = email;
                    emailInput.setText(email);
                } else {
                    // With no email the field is removed from the layout rather than left blank.
                    emailInput.setVisibility(View.GONE);
                }
            }
        });
    }
    // Click handlers are wrapped in trace enter/exit calls.
    private static void handleResetClick(ResetPasswordActivity activity, View v){
        Trace.onClickEnter(v);
        try {
            activity.onResetClick(v);
        } finally {
            Trace.onClickExit();
        }
    }
    private static void handleRequestClick(ResetPasswordActivity activity, View v){
        Trace.onClickEnter(v);
        try {
            activity.onRequestClick(v);
        } finally {
            Trace.onClickExit();
        }
    }
    private void onResetClick(View v){
        resetPassword();
    }
    private void onRequestClick(View v){
        sendResetRequest();
    }
    public void setPasswordValid(boolean valid) {
        this.passwordValid = valid;
    }

    public void sendResetRequest(){
        hideKeyboard();
        showLoading();
        AuthService pwResetService = ApiClient.createPlainService(AuthService.class);
        // Link flow: the request pairs the typed password with the token; the confirm field is not
        // sent, as the button is only enabled while both fields match.
        ResetPasswordRequest reset = new ResetPasswordRequest(
                passwordInput.getText().toString(), tempToken);
        pwResetService.resetPassword(reset).enqueue(new PgxCallback<StringDataApiResponse>() {
            @Override
            public void onSuccess(StringDataApiResponse response) {
                    showResult(response.getStatus(), response.getMessage());
            }
            @Override
            public void onError(Response<?> rawResponse, ApiError error) {
                // The error is wrapped in a response object only to carry status false and the
                // server's message to showResult, which shows it as a toast.
                ApiResponse<String> response = new StringDataApiResponse();
                response.setStatus(false);
                response.setApiError(error);
                response.setMessage(error.getMessage());
                showResult(response.getStatus(), response.getMessage());

            }
            @Override
            public void onFailure(Throwable err) {
                ApiResponse<String> response = new StringDataApiResponse();
                response.setStatus(false);
                // Network failures give no server message, so a fixed text is shown instead.
                response.setMessage("Error completing request, please try again");
                showResult(response.getStatus(), response.getMessage());

            }
        });
    }

    public void resetPassword() {
        hideKeyboard();
        showLoading();
        AuthService pwResetService = ApiClient.createPlainService(AuthService.class);
        // Code flow: sends the password with the saved code and email read when the activity was
        // built.
        ConfirmPasswordCode.Request reset =
                new ConfirmPasswordCode.Request(passwordInput.getText().toString(),resetCode, resetEmail);
        pwResetService.confirmPasswordCode(reset).enqueue(new PgxCallback<ConfirmPasswordCode.Response>(){

            @Override
            public void onSuccess(ConfirmPasswordCode.Response response) {
                // The saved code is removed on every outcome, so a later launch of this screen
                // takes the link flow unless a new code is stored.
                securePreferences.edit().remove("code").apply();
                // This message is used only when the status is false, where it becomes the toast
                // text; on true the dialog has its own text.
                showResult(response.getStatus(), "Error completing request, please try again");
            }

            @Override
            public void onError(Response<?> rawResponse, ApiError error) {
                securePreferences.edit().remove("code").apply();
                ApiResponse<String> res = new StringDataApiResponse();
                res.setStatus(false);
                res.setApiError(error);
                res.setMessage(error.getMessage());
                showResult(res.getStatus(), res.getMessage());
            }

            @Override
            public void onFailure(Throwable err) {
                securePreferences.edit().remove("code").apply();
                ApiResponse<String> res = new StringDataApiResponse();
                res.setStatus(false);
                res.setMessage("Error completing request, please try again");
                showResult(res.getStatus(), res.getMessage());
            }

        });
    }

    /**
     * Callers include network callbacks, so all UI work is posted to the UI thread; on failure a
     * null message shows nothing.
     */
    public void showResult(boolean success, String message){
        runOnUiThread(()-> {
            hideLoading();
            if(success) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Success")
                        .setMessage("Your password has been reset. You may now use it to log in.")
                        .setPositiveButton("Login", this::openLogin);
                // Already on the UI thread here, so runOnUiThread runs the dialog at once rather
                // than queueing it.
                runOnUiThread(() -> showDialog(alert));
            } else {
                if (message != null) {
                    showShortToast(message);
                }
            }
        });
    }
    void showShortToast(String message)
    {
        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
    }

    /**
     * email is the stored reset email in the code flow; in the link flow applyEmail sets it, and it
     * stays null when the lookup failed.
     * The login screen receives the typed password and replaces the current task.
     */
    private void openLogin(DialogInterface dialogInterface, int i){
        Intent intent = new Intent(this, AuthenticateActivity.class);
        intent.putExtra("user", email);
        intent.putExtra("pass", passwordInput.getText().toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    void hideKeyboard(){
        View viewInFocus = getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no keyboard to
        // hide.
        if(viewInFocus != null){
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(viewInFocus.getWindowToken(),0);
        }
    }

    void attachWatchers(){
        // One watcher instance serves both fields, so editing either one re-runs the same checks
        // on both values.
        PasswordWatcher passwordWatcher = new PasswordWatcher();
        passwordInput.addTextChangedListener(passwordWatcher);
        confirmInput.addTextChangedListener(passwordWatcher);
    }

    class PasswordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the validity of the password field alone, on every change in either field.
            setPasswordValid(
                    fragment.validatePassword(passwordInput.getText().toString()));
        }

        @Override
        public void afterTextChanged(Editable editable) {
            final String password = passwordInput.getText().toString();
            final String confirmPassword = confirmInput.getText().toString();

            boolean isValid = fragment.validatePassword(password);
            // The button needs both a valid password and an exact match; with a valid password, a
            // confirm differing in a single character keeps it disabled.
            boolean buttonEnabled = isValid && confirmPassword.equals(password);

            submitButton.setEnabled(buttonEnabled);
            int textColor = buttonEnabled ? R.color.buttonTextEnabled : R.color.buttonTextDisabled;
            int background = buttonEnabled ? R.drawable.button_enabled : R.drawable.button_disabled;

            // Over 50 characters the field shows an error; exactly 50 passes.
            if(password.length() > 50) {
                passwordLayout.setErrorEnabled(true);
                passwordLayout.setError("Password Must be less than 50 characters");
            } else {
                passwordLayout.setError(null);
                passwordLayout.setErrorEnabled(false);
            }

            // The mismatch error waits until the confirm text is at least as long as the password,
            // so it stays hidden while typing: with a valid 8-character password, a 3-character
            // confirm shows no error, while an 8-character confirm differing in one place does. An
            // invalid password never shows it.
            if(isValid && !confirmPassword.equals(password) && confirmPassword.length() >= password.length()){
                confirmPasswordLayout.setErrorEnabled(true);
                confirmPasswordLayout.setError("Passwords Do Not Match");
            } else {
                confirmPasswordLayout.setError(null);
                confirmPasswordLayout.setErrorEnabled(false);
            }

            // Background and text color follow the same flag as setEnabled, so the button's look
            // matches its state.
            submitButton.setBackground(getResources().getDrawable(background, null));
            submitButton.setTextColor(getResources().getColor(textColor));
        }
    }
}
