/*
 * Runs the sign-in screen. onCreate inflates a Compose-hosted layout, waits for the Experience
 * Cloud ID to start three Target lookups (maintenance banner, maintenance redirect, login-version
 * switch), and checks the Play store for an immediate update. refreshLoginUi hands the Compose
 * screen callbacks that lead to attemptLogin, which picks loginV6 or loginV5. Their results end in
 * handleV6Response or handleLoginResponse, which store tokens, may start biometric enrollment, and
 * finish in completeLogin, which opens WebViewActivity. Biometric unlock comes back through
 * onActivityResult and signs in with the stored token via loginWithToken. messageHandler exists
 * only after proceedToApp has run, so the error paths that post to it depend on that order.
 */
package com.obmeza.scenes.authenticate.activities;

import app.api.AuthService;
import app.biometric.ComposeScreens;
import app.biometric.LoginViewModel;
import com.obmeza.databinding.ButtonsComposeBinding;
import app.dialog.ContactDialog;
import kotlin.Unit;
import app.marketing.MarketingOptIn;
import app.marketing.PushEnableAction;
import app.network.ApiClient;
import app.network.PgxCall;
import app.network.PgxCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import app.prefs.AppPreferences;
import app.prefs.TokenCipher;
import retrofit2.Response;
import androidx.activity.result.ActivityResultLauncher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.biometric.BiometricManager;
import app.ui.BaseActivity;
import app.ui.ErrorMessages;
import app.ui.WeeklyPromptGate;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function0;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.Target;
import com.adobe.marketing.mobile.target.TargetRequest;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.GsonBuilder;
import com.obmeza.ObmeZaApplication;
import com.obmeza.R;
import com.obmeza.network.models.ApiError;
import com.obmeza.network.models.shared.ApiResponse;
import com.obmeza.network.models.shared.StringDataApiResponse;
import com.obmeza.scenes.authenticate.models.LoginApiResponse;
import com.obmeza.scenes.authenticate.models.LoginRequest;
import com.obmeza.scenes.authenticate.models.LoginWithTokenRequest;
import com.obmeza.scenes.authenticate.models.PersonalInfoApiResponse;
import com.obmeza.scenes.authenticate.models.V6Login;
import com.obmeza.scenes.onboarding.OnboardingActivity;
import com.obmeza.scenes.passwordreset.ForgotPasswordActivity;
import com.obmeza.scenes.webview.WebViewActivity;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;

import devliving.online.securedpreferencestore.SecuredPreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading, snackbar, busy-flag and analytics helpers are called unqualified and are not declared
 * here, so they come from BaseActivity.
 */
public class AuthenticateActivity extends BaseActivity {

    // Error codes that clear the stored session and show the login error dialog
    private static final List<String> blockedErrorCodes = new ArrayList<>();

    static {
        // handleStringLoginResponse matches these with case-sensitive equals. Only token logins
        // check this list; password logins through handleLoginResponse never do.
        blockedErrorCodes.add("RS-225");
        blockedErrorCodes.add("RS-252");
        blockedErrorCodes.add("RS-253");
        blockedErrorCodes.add("RS-230");
        blockedErrorCodes.add("RS-501");
        blockedErrorCodes.add("RS-108");
        blockedErrorCodes.add("RS-380");
    }

    /**
     * Bound to binding.footerLayout in onCreate and only ever made visible, by showOfflineOverlay.
     */
    ConstraintLayout offlineOverlay;

    private AppUpdateManager appUpdateManager;

    private AppPreferences sessionStore;
    private SecuredPreferenceStore securePrefs;
    BiometricManager biometricManager;
    /**
     * Read once in onCreate from the asked-for-notifications flag, so it records whether the app
     * asked, not whether permission was granted. Setting the flag later in
     * requestNotificationPermission does not update this field.
     */
    private boolean notificationsAlreadyEnabled;

    /**
     * Written just before a message is posted to messageHandler or a snackbar is shown; the
     * handler reads whatever value is here when it runs.
     */
    private String errorMessage;
    private ButtonsComposeBinding binding;
    private LoginViewModel viewModel;

    /**
     * Counts failures within this activity instance only. onLoginFailure resets it to 0 each time
     * it passes 1.
     */
    private int failedLoginAttempts = 0;
    /**
     * Stays null until createMessageHandler runs from proceedToApp.
     */
    private Handler messageHandler;
    /**
     * Starts true. handleV6LoginResponse overwrites it from Target, and attemptLogin sets it again
     * on every attempt, so the most recent writer decides which endpoints loginWithToken and
     * refreshLoginUi use.
     */
    private boolean useV6Login = true;
    /**
     * Makes promptBiometricOnStart launch the biometric screen at most once per activity instance.
     */
    private boolean biometricPromptShown = false;

    ConstraintLayout maintenanceBanner;

    private void loadMaintenanceBanner() {
        // The third argument is the default JSON the callback gets when Target has no content for
        // this location, so by default the banner stays hidden.
        TargetRequest request =
                new TargetRequest("mobile-apps-maintenance-banner", null, "{\"bannerVisible\": false}", this::handleBannerResponse);

        List<TargetRequest> requestList = new ArrayList<>();
        requestList.add(request);

        Target.retrieveLocationContent(requestList, null);
    }

    private void identifyProfile() {
        AuthService authService = ApiClient.createPlainService(AuthService.class);
        // Error and failure callbacks do nothing, so a failed personal-info lookup never affects
        // the login flow.
        authService.getPersonalInfo().enqueue(new PgxCallback<ApiResponse<PersonalInfoApiResponse>>() {
            @Override
            public void onError(Response<?> response, ApiError error) {
            }

            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onSuccess(ApiResponse<PersonalInfoApiResponse> response) {
                String clientId = response.getData().getClientId();
                String firstName = response.getData().getPersonalInfo().getFirstName();
                String lastName = response.getData().getPersonalInfo().getLastName();

                Map<String, String> profileMap = new HashMap<>();
                profileMap.put("firstName", firstName);
                profileMap.put("lastName", lastName);

                // The stored flag is set only inside the SDK callback. While it stays true, later
                // logins skip pushing the profile id and attributes again.
                boolean isAlreadySet = AuthenticateActivity.this.sessionStore.isSfmcProfileIdSet();
                if (!isAlreadySet) {
                    SFMCSdk.requestSdk(sfmcSdk -> {
                        // The id is the fixed prefix followed by clientId; for example, clientId
                        // "123" gives "LEXSERV123".
                        sfmcSdk.identity.setProfileId("LEXSERV" + clientId);
                        sfmcSdk.identity.setProfileAttributes(profileMap);
                        AuthenticateActivity.this.sessionStore.setSfmcProfileIdSet(true);
                    });
                }
            }
        });
    }

    /**
     * If an update is available, the immediate update flow starts with request code 723, and
     * onActivityResult calls proceedToApp when it returns. Otherwise, or if the flow cannot start,
     * proceedToApp runs right away, so startup always continues along one of these paths.
     */
    private void handleUpdateResult(AppUpdateManager mgr, AppUpdateInfo info) {
        if (info != null && info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            try {
                mgr.startUpdateFlowForResult(
                        info,
                        AppUpdateType.IMMEDIATE,
                        this,
                        723
                );
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                proceedToApp();
            }
        } else {
            proceedToApp();
        }
    }

    /**
     * A failed update lookup must not stall the login screen, so it continues straight into
     * proceedToApp.
     */
    private void handleUpdateFailure(Exception e) {
        proceedToApp();
        e.printStackTrace();
    }

    private void refreshLoginOptions() {
        refreshLoginUi();
    }

    /**
     * Reads the v6login flag, stores it in memory and in sessionStore, then rebuilds the Compose
     * UI. If the key is missing or not a boolean, a JSONException is thrown and useV6Login keeps
     * its current value.
     */
    private void handleV6LoginResponse(String responseBody) {
        try {
            JSONObject result = new JSONObject(responseBody);
            useV6Login = result.getBoolean("v6login");
            sessionStore.setV6Login(useV6Login);

            System.out.println("DID GET RESPONSE");
            System.out.println(useV6Login);

            // Target callbacks may arrive off the main thread, while setting Compose content must
            // happen on it.
            runOnUiThread(() -> refreshLoginOptions());

        } catch (JSONException e) {
            System.out.println("DID NOT GET RESPONSE");
        }
    }

    private static void showDialog(android.app.AlertDialog.Builder dialog) {
        dialog.show();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the Compose view's window token, so it only works once the binding has been
        // inflated in onCreate.
        inputManager.hideSoftInputFromWindow(this.binding.composeView.getWindowToken(), 0);
    }

    private void showMaintenanceBanner() {
        this.maintenanceBanner.setVisibility(View.VISIBLE);
    }

    /**
     * Only shows the banner and never hides it. Malformed JSON or a missing key leaves it in its
     * layout state.
     */
    private void handleBannerResponse(String responseBody) {
        try {
            JSONObject obj = new JSONObject(responseBody);
            boolean shouldShow = obj.getBoolean("bannerVisible");

            if (shouldShow) {
                runOnUiThread(this::showMaintenanceBanner);
            }

        } catch (JSONException ignored) {}
    }

    /**
     * Registered as a field initializer so registration happens during construction. The Activity
     * Result API requires registering before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onNotificationPermissionResult);
    /**
     * An empty url (the registered default) means no maintenance. A non-empty one replaces the
     * whole task with MaintenanceActivity.
     */
    private void handleMaintenanceResponse(String responseBody) {
        try {
            JSONObject result = new JSONObject(responseBody);
            String maintenanceUrl = result.getString("url");

            if (!maintenanceUrl.isEmpty()) {
                Intent intent = new Intent(this, MaintenanceActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this activity from the back stack, so
                // Back cannot return to the login screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("url", maintenanceUrl);
                startActivity(intent);
            }

        } catch (JSONException ignored) {}
    }

    private void dismissProgress() {
        hideLoading();
    }

    private static void enablePushModule(PushModuleInterface pushModule) {
        pushModule.getPushMessageManager().enablePush();
    }

    private static void enablePushWithSdk(SFMCSdk sfmcSdk) {
        sfmcSdk.mp(new PushEnableAction());
    }

    /**
     * requestSdk defers the push-enable action until the SDK instance is ready.
     */
    private static void enablePushOnRequest() {
        SFMCSdk.requestSdk(sdk -> enablePushWithSdk(sdk));
    }

    /**
     * A grant enables push on a new background thread; a denial only shows a toast.
     */
    private void onNotificationPermissionResult(Boolean isGranted) {
        if (isGranted) {
            Toast.makeText(AuthenticateActivity.this, "Notifications Enabled", Toast.LENGTH_SHORT).show();

            Thread sfmcThread = new Thread(() -> enablePushOnRequest());
            sfmcThread.start();
        } else {
            Toast.makeText(AuthenticateActivity.this, "Notifications Disabled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs when the Experience Cloud ID callback fires, so all three Target requests are issued
     * only after identity is resolved. The ecid parameter is not used in the body.
     */
    private void onIdentityReady(String ecid) {
        loadMaintenanceBanner();
        registerMaintenanceCheck();
        checkV6Login();
    }

    private void showContactDialog() {
        ContactDialog contactDialog = new ContactDialog(this);
        contactDialog.showAndSize();
    }

    private static void enablePushSdk(PushModuleInterface pushInterface) {
        pushInterface.getPushMessageManager().enablePush();
    }

    private static void applyMarketingOptIn(SFMCSdk sdk) {
        sdk.mp(new MarketingOptIn());
    }

    private static void requestMarketingOptIn() {
        SFMCSdk.requestSdk(sdk -> applyMarketingOptIn(sdk));
    }

    /**
     * These adapters return Unit so they fit the Kotlin function types the Compose login screen
     * expects.
     */
    private Unit onForgotPasswordClicked() {
        onForgotUsernameOrPasswordPressed(getContentView());
        return null;
    }

    /**
     * Clears the logged-out-biometrics flag before each manual login. That flag otherwise stops
     * promptBiometricOnStart from launching.
     */
    private Unit performLogin(String username, String password, Boolean rememberUser, Boolean useBiometrics) {
        sessionStore.setLoggedOutBiometricsEnabled(false);

        attemptLogin(username, password, rememberUser, useBiometrics);
        return null;
    }

    public static void activatePushSdk(PushModuleInterface pushInterface) {
        enablePushSdk(pushInterface);
    }

    private Unit launchBiometricsIfNeeded() {
        promptBiometricUnlock();
        return null;
    }

    private Unit onLearnMoreClicked() {
        onLearnMorePressed(getContentView());
        return null;
    }

    private Unit onNeedHelpClicked() {
        showContactDialogOnUi();
        return null;
    }

    public static void activatePushModule(PushModuleInterface pushModule) {
        enablePushModule(pushModule);
    }

    /**
     * The default content has an empty url, which handleMaintenanceResponse treats as no
     * maintenance.
     */
    private void registerMaintenanceCheck() {
        TargetRequest request =
                new TargetRequest("mobile-apps-maintenance", null, "{\"url\": \"\"}", this::handleMaintenanceResponse);

        List<TargetRequest> requestList = new ArrayList<>();
        requestList.add(request);

        Target.retrieveLocationContent(requestList, null);
    }

    /**
     * Starts the profile lookup in the background and then moves to WebViewActivity without
     * waiting for it.
     */
    private void completeLogin() {
        identifyProfile();

        String trackingId = BaseActivity.trackingId;
        String resolvedId = trackingId != null ? trackingId : "";
        // A trackingId of "abc" gives "Login-abc"; a null id gives "Login-".
        String stateName = "Login-" + resolvedId;

        MobileCore.trackAction(stateName, null);
        analytics.logEvent("login", null);

        // Posted to the UI thread because completeLogin is reached from network callbacks and from
        // onActivityResult.
        runOnUiThread(this::dismissProgress);
        Intent intent = new Intent(AuthenticateActivity.this, WebViewActivity.class);
        startActivity(intent);
    }

    /**
     * Trims both fields, so " bob " is sent as "bob". Temp credentials are stored on every
     * attempt. When rememberMe is false the remembered values are empty strings, and the login
     * callbacks read that as "don't persist".
     */
    private void attemptLogin(String username, String password, Boolean rememberMe, Boolean useBiometrics) {
        hideKeyboardAsync();
        showLoading();
        dismissSnackbar();

        String safeUser = username.trim();
        String safePass = password.trim();

        sessionStore.setTempUsername(safeUser);
        sessionStore.setTempPassword(safePass);

        String storedUser = rememberMe ? safeUser : "";
        String storedPass = rememberMe ? safePass : "";

        // The test account signs in through the older login endpoint
        useV6Login = !(safeUser.equalsIgnoreCase("demoaccount") && safePass.equals("PASSWORD_PLACEHOLDER"));

        // The choice made here applies only to this attempt. It also overwrites any value set by
        // the Target switch.
        if (useV6Login) {
            loginV6(new V6Login.Request(safeUser, safePass), storedUser, storedPass, useBiometrics);
        } else {
            loginV5(new LoginRequest(safeUser, safePass), storedUser, storedPass, useBiometrics);
        }
    }

    private void showContactDialogOnUi() {
        runOnUiThread(this::showContactDialog);
    }

    /**
     * serializeNulls makes a null destination or destinationType still appear as a key with a null
     * value in the stored JSON.
     */
    public static void storeMfaData(V6Login.Response response, SecuredPreferenceStore prefs) {
        Map<String, Object> mfaData = new HashMap<>();
        mfaData.put("isMFAEnrolled", response.isMfaEnrolled());
        mfaData.put("destination", response.getDestination());
        mfaData.put("destinationType", response.getDestinationType());

        String jsonData = new GsonBuilder().serializeNulls().create().toJson(mfaData);

        prefs.edit()
                .putString("MOBILE_MFA_DATA", jsonData)
                .apply();
    }

    /**
     * Uses a dedicated HandlerThread so the 10,000 ms (10 s) delay does not hold the main thread.
     * The thread quits safely right after sending the local broadcast, which reaches only
     * receivers in this process.
     */
    private void scheduleReviewRequest() {
        HandlerThread thread = new HandlerThread("ReviewHandlerThread");
        thread.start();
        Handler handler = new Handler(thread.getLooper());

        Intent promptIntent = new Intent("com.obmeza.showReview");
        LocalBroadcastManager notifier = LocalBroadcastManager.getInstance(this);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifier.sendBroadcast(promptIntent);
                thread.quitSafely();
            }
        }, 10000);
    }

    /**
     * Credentials passed as intent extras take priority over stored ones. The biometric label is
     * "none" only when there is no hardware; every other canAuthenticate result still gives
     * "Fingerprint". Because the v6 branch turns biometric authentication off first,
     * allowBiometrics is always false while useV6Login is true.
     */
    private void refreshLoginUi() {
        Function0<Unit> onForgotPassword = () -> onForgotPasswordClicked();
        Function4<String, String, Boolean, Boolean, Unit> onLoginAttempt = this::performLogin;
        Function0<Unit> onBiometricLogin = () -> launchBiometricsIfNeeded();
        Function0<Unit> onLearnMore = () -> onLearnMoreClicked();
        Function0<Unit> onNeedHelp = () -> onNeedHelpClicked();

        String biometricState = this.biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE ? "none" : "Fingerprint";

        // The reset-password screen hands over the username and the new password.
        String handedUser = getIntent().getStringExtra("user");
        String handedPass = getIntent().getStringExtra("pass");
        String savedUser = handedUser != null ? handedUser : this.sessionStore.getUsername();
        String savedPass = handedPass != null ? handedPass : this.sessionStore.getPassword();
        // An all-whitespace username counts as no saved user.
        boolean hasUser = !savedUser.isBlank();

        if (useV6Login) {
            sessionStore.setBiometricAuthentication(false);
            sessionStore.setV6Login(true);
        }

        boolean allowBiometrics = sessionStore.isBiometricAuthentication();

        ComposeView container = this.binding.composeView;

        // Compose content is set only when the binding has a compose view; otherwise the callbacks
        // are built but never attached.
        if (container != null) {
            ComposeScreens.setLoginContent(
                    container,
                    onLoginAttempt,
                    onBiometricLogin,
                    onForgotPassword,
                    onLearnMore,
                    onNeedHelp,
                    biometricState,
                    allowBiometrics,
                    hasUser,
                    savedUser,
                    savedPass,
                    this.viewModel
            );
        }
    }

    /**
     * Request code 2 sends the result to the unlock branch of onActivityResult, which signs in
     * with the stored token.
     */
    private boolean promptBiometricUnlock() {
        if (this.sessionStore.isBiometricAuthentication()) {
            Intent biometricIntent = new Intent(AuthenticateActivity.this, BiometricsActivity.class);
            biometricIntent.putExtra("requestCode", 2);
            startActivityForResult(biometricIntent, 2);
            return true;
        }
        return false;
    }

    /**
     * All four conditions must hold. For example, enabled biometrics, no earlier prompt, no
     * logged-out flag, and useV6Login false will launch; any v6 login suppresses it.
     * biometricPromptShown is set before launching, so a second call on this instance returns
     * false.
     */
    private boolean promptBiometricOnStart() {
        boolean enabled = sessionStore.isBiometricAuthentication();
        boolean loggedOutEnabled = sessionStore.isLoggedOutBiometricsEnabled();

        System.out.println("BIOMETRICS IS ENABLED: " + enabled);

        boolean canShow = enabled && !this.biometricPromptShown && !loggedOutEnabled && !useV6Login;
        if (canShow) {
            this.biometricPromptShown = true;
            Intent biometricIntent = new Intent(AuthenticateActivity.this, BiometricsActivity.class);
            biometricIntent.putExtra("requestCode", 2);
            startActivityForResult(biometricIntent, 2);
            return true;
        }
        return false;
    }

    /**
     * Clears the stored token and biometric flag before the dialog. The builder is prepared on the
     * calling thread and shown on the UI thread, so this is safe to call from network callbacks.
     */
    public void showBlockedError() {
        sessionStore.setBiometricAuthentication(false);
        sessionStore.setToken(null);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(getString(R.string.login_error));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        runOnUiThread(() -> showDialog(builder));
    }

    /**
     * Stores the same fixed text in errorMessage that the snackbar shows, so a later
     * messageHandler post repeats it.
     */
    private void showLoginError() {
        hideLoading();
        this.errorMessage = "Sorry. There was a problem attempting login.";
        this.showSnackbarOnUiThread("Sorry. There was a problem attempting login.", this.binding.composeView);
    }

    /**
     * Starts fully transparent and animates alpha to 1 with the default duration. bringToFront
     * puts it above the Compose content.
     */
    private void showOfflineOverlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                offlineOverlay.setVisibility(View.VISIBLE);
                offlineOverlay.setAlpha(0f);
                offlineOverlay.bringToFront();

                offlineOverlay.animate()
                        .alpha(1f)
                        .start();
            }
        });
    }

    /**
     * Request code 1 leads to the enrollment branch of onActivityResult, which always finishes
     * with completeLogin.
     */
    private void launchBiometricSetup() {
        Intent biometricIntent = new Intent(AuthenticateActivity.this, BiometricsActivity.class);
        biometricIntent.putExtra("requestCode", 1);
        startActivityForResult(biometricIntent, 1);
    }

    /**
     * The default content is v6login true, so if Target returns no content, the v6 path stays
     * selected.
     */
    private void checkV6Login() {
        TargetRequest request =
                new TargetRequest("mobile-apps-v6-login", null, "{\"v6login\": true}", this::handleV6LoginResponse);

        List<TargetRequest> requestList = new ArrayList<>();
        requestList.add(request);

        Target.retrieveLocationContent(requestList, null);
    }

    /**
     * If the connectivity service is unavailable, no check is made. Only a missing or disconnected
     * network shows the overlay, and nothing here hides it again.
     */
    private void checkConnectivity() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) return;

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean hasInternet = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (!hasInternet) {
            showOfflineOverlay();
        }
    }

    /**
     * Handles token-login results. Success increments the login count and finishes the login. A
     * blocked error code shows the blocking dialog. Any other failure posts its message through
     * messageHandler.
     */
    public void handleStringLoginResponse(StringDataApiResponse response) {
        hideLoading();

        if (response == null) {
            this.errorMessage = ErrorMessages.getDefaultError();
            // sendToTarget delivers to the main-looper handler, which shows whatever errorMessage
            // holds when it runs.
            this.messageHandler.obtainMessage().sendToTarget();
            return;
        }

        if (response.getStatus()) {
            sessionStore.incrementLoginCount();

            if (WeeklyPromptGate.shouldShowPrompt()) {
                this.scheduleReviewRequest();
            }

            completeLogin();
            return;
        }

        // Codes are compared only when present; a null code skips the list and falls through to
        // the generic message path.
        String errorCode = response.getApiError().getCode();
        if (errorCode != null) {
            for (String blocked : blockedErrorCodes) {
                if (blocked.equals(errorCode)) {
                    showBlockedError();
                    return;
                }
            }
        }

        this.errorMessage = response.getMessage();
        this.messageHandler.obtainMessage().sendToTarget();
    }

    /**
     * Unlike handleLoginResponse, this path stores no token or xsrf value. It records the login
     * count, removes the "docs" entry and saves the MFA data before deciding on enrollment.
     */
    public void handleV6Response(V6Login.Response loginResponse, Boolean useBiometrics) {
        if (loginResponse == null) {
            showLoginError();
            return;
        }

        int newLoginCount = sessionStore.incrementLoginCount();
        securePrefs.edit()
                .putInt("loginCount", newLoginCount)
                .remove("docs")
                .apply();

        storeMfaData(loginResponse, this.securePrefs);

        // Enrollment runs only if the device can do weak biometrics and the user chose biometrics.
        // In that case the review prompt and completeLogin are left to onActivityResult code 1.
        if (this.biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS && useBiometrics) {
            launchBiometricSetup();
            return;
        }

        if (WeeklyPromptGate.shouldShowPrompt()) {
            this.scheduleReviewRequest();
        }

        completeLogin();
    }

    /**
     * Example: the first failure makes the count 1 and only clears the password. The second turns
     * biometrics off, resets the count to 0 and dismisses the biometric prompt.
     */
    public void onLoginFailure() {
        this.sessionStore.setPassword("");
        failedLoginAttempts++;
        this.viewModel.clearPassword();

        if (failedLoginAttempts > 1) {
            sessionStore.setBiometricAuthentication(false);
            System.out.println("ERROR GREATER THAN 1");

            failedLoginAttempts = 0;

            viewModel.dismissBiometricPrompt();
        }
    }

    @Keep
    public void checkForUpdate() {
        try {
            // Builds its own update manager from the application context. Any synchronous
            // exception falls back to proceedToApp, so startup never stops here.
            Context ctx = ObmeZaApplication.getInstance();
            AppUpdateManager updateMgr = AppUpdateManagerFactory.create(ctx);
            updateMgr.getAppUpdateInfo()
                    .addOnSuccessListener(up -> AuthenticateActivity.this.handleUpdateResult(updateMgr, up))
                    .addOnFailureListener(ex -> AuthenticateActivity.this.handleUpdateFailure(ex));
        } catch (Exception e) {
            e.printStackTrace();
            proceedToApp();
        }
    }

    /**
     * Server errors become a failed LoginApiResponse carrying the ApiError; transport failures
     * pass null. Both then go through onLoginFailure.
     */
    public void loginV5(LoginRequest client, String rememberUser, String rememberPass, Boolean useBiometrics) {
        showLoading();

        AuthService authService = ApiClient.createPlainService(AuthService.class);
        PgxCall<ApiResponse<LoginApiResponse>> loginCall = authService.login(client);
        loginCall.enqueue(new PgxCallback<ApiResponse<LoginApiResponse>>() {
            @Override
            public void onError(Response<?> response, ApiError error) {
                LoginApiResponse fallbackResponse = new LoginApiResponse();
                fallbackResponse.setStatus(false);
                fallbackResponse.setApiError(error);
                AuthenticateActivity.this.handleLoginResponse(fallbackResponse, false);
                AuthenticateActivity.this.onLoginFailure();
            }

            @Override
            public void onFailure(Throwable throwable) {
                AuthenticateActivity.this.handleLoginResponse(null, false);
                AuthenticateActivity.this.onLoginFailure();
            }

            @Override
            public void onSuccess(ApiResponse<LoginApiResponse> response) {
                LoginApiResponse nested = response.getData();
                // An empty remembered username means "don't remember", so the stored username is
                // left as it is.
                if (!rememberUser.isEmpty()) {
                    AuthenticateActivity.this.sessionStore.setUsername(rememberUser);
                }
                // The password is saved only when the user asked to be remembered and also chose
                // biometrics.
                if (!rememberPass.isEmpty() && useBiometrics) {
                    AuthenticateActivity.this.sessionStore.setPassword(rememberPass);
                }
                if (!useBiometrics) {
                    AuthenticateActivity.this.sessionStore.setBiometricAuthentication(false);
                }
                nested.setStatus(response.getStatus());
                // Token and expiry pass through TokenCipher before being stored by
                // handleLoginResponse.
                nested.setToken(TokenCipher.transform(nested.getToken()));
                nested.setTokenExpiry(TokenCipher.transform(nested.getTokenExpiry()));

                // For example, "XSRF-TOKEN=abc123; Path=/" splits on "=" into a second part
                // "abc123; Path", then on ";" into "abc123". A header missing either character is
                // treated as a failed login.
                String rawCookie = response.getResponse().headers().get("Set-Cookie");
                if (rawCookie != null && rawCookie.contains("=") && rawCookie.contains(";")) {
                    String[] parts = rawCookie.split("=");
                    String xsrfValue = parts[1].split(";")[0];
                    nested.setXsrfToken(xsrfValue);
                    AuthenticateActivity.this.handleLoginResponse(nested, useBiometrics);
                } else {
                    nested.setStatus(false);
                    nested.setMessage(ErrorMessages.getDefaultError());
                    AuthenticateActivity.this.handleLoginResponse(nested, false);
                }
            }
        });
    }

    /**
     * A null token only hides the loading indicator and sends no request.
     */
    public void loginWithToken(String token) {
        AuthService authService = ApiClient.createPlainService(AuthService.class);

        showLoading();

        if (token != null) {
            LoginWithTokenRequest body = new LoginWithTokenRequest(token);
            PgxCall<StringDataApiResponse> loginCall = authService.loginWithToken(body);

            // The v6 token endpoint replaces the default call when useV6Login is true at the
            // moment of the call.
            if (useV6Login) {
                loginCall = authService.loginWithTokenV6(body);
            }

            loginCall.enqueue(new PgxCallback<StringDataApiResponse>() {
                @Override
                public void onError(Response<?> response, ApiError error) {
                    StringDataApiResponse fallbackResponse = new StringDataApiResponse();
                    fallbackResponse.setStatus(false);
                    fallbackResponse.setApiError(error);
                    fallbackResponse.setMessage(ErrorMessages.getErrorMessage(error.getCode()));
                    AuthenticateActivity.this.handleStringLoginResponse(fallbackResponse);
                    AuthenticateActivity.this.onLoginFailure();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    AuthenticateActivity.this.handleStringLoginResponse(null);
                    AuthenticateActivity.this.onLoginFailure();
                }

                @Override
                public void onSuccess(StringDataApiResponse response) {
                    AuthenticateActivity.this.handleStringLoginResponse(response);
                }
            });
        } else {
            hideLoading();
        }
    }

    /**
     * The asked flag is recorded before the version check, so it is set even on versions below
     * Android 13, where no runtime permission exists and nothing else happens.
     */
    public void requestNotificationPermission() {
        this.sessionStore.setAskedForNotificationsPermission(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                    "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED);
            // Permission already granted skips the dialog and applies the marketing opt-in on a
            // background thread.
            if (hasPermission) {
                Thread thread = new Thread(() -> requestMarketingOptIn());
                thread.start();
            } else {
                this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
            }
        }
    }

    /**
     * Creates messageHandler first, because the error paths post to it. Onboarding opens only when
     * no biometric prompt was launched, there has been no successful login yet, and the splash has
     * not been shown; the splash flag then stops it from opening again.
     */
    public void proceedToApp() {
        createMessageHandler();

        if (!this.notificationsAlreadyEnabled) {
            requestNotificationPermission();
        }

        boolean biometricPrompted = promptBiometricOnStart();

        if (!biometricPrompted && this.sessionStore.getLoginCount() < 1 && !sessionStore.isSplashShown()) {
            Intent onboardIntent = new Intent(AuthenticateActivity.this, OnboardingActivity.class);
            startActivity(onboardIntent);
            sessionStore.setSplashShown(true);
        }
    }

    /**
     * Code 1 is biometric enrollment after a password login, code 2 is biometric unlock, and code
     * 723 is the immediate update flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                sessionStore.setBiometricAuthentication(true);
            }
            completeLogin();
            return;
        }

        if (requestCode == 2) {
            // A successful unlock clears busy and signs in with the stored token.
            if (resultCode == RESULT_OK) {
                setBusy(false);
                loginWithToken(sessionStore.getToken());
                return;
            }

            // Result code 4 turns biometrics off, clears the saved password and calls
            // clearSessionFlag, so the next start uses password login.
            if (resultCode == 4) {
                sessionStore.setBiometricAuthentication(false);
                sessionStore.setPassword("");
                clearSessionFlag();
                setBusy(false);
                return;
            }

            // Result code 5 or a cancel marks the activity busy. The next onResume resets busy and
            // calls promptBiometricOnStart, which launches only if biometricPromptShown is still
            // false.
            if (resultCode == 5 || resultCode == RESULT_CANCELED) {
                setBusy(true);
                return;
            }
        } else if (requestCode == 723) {
            proceedToApp();
        }
    }

    /**
     * The binding must be inflated before the overlay and banner references are taken. The
     * preference stores must be set before the identity callback and update check start, because
     * their callbacks read sessionStore.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        this.binding = ButtonsComposeBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        this.appUpdateManager = AppUpdateManagerFactory.create(this);
        this.offlineOverlay = this.binding.footerLayout;
        this.maintenanceBanner = this.binding.maintenanceBanner;

        this.biometricManager = BiometricManager.from(this);
        this.securePrefs = SecuredPreferenceStore.getSharedInstance();
        this.sessionStore = AppPreferences.getInstance();
        this.notificationsAlreadyEnabled = this.sessionStore.isAskedForNotificationsPermission();

        // Asynchronous: the Target lookups start only when this callback fires.
        Identity.getExperienceCloudId(this::onIdentityReady);

        checkForUpdate();
    }

    public void onForgotUsernameOrPasswordPressed(View view) {
        MobileCore.trackAction(getString(R.string.forgot_password_clicked), null);

        Intent intent = new Intent(AuthenticateActivity.this, ForgotPasswordActivity.class);

        startActivity(intent);
    }

    /**
     * REORDER_TO_FRONT brings an existing onboarding instance forward instead of stacking a new
     * one.
     */
    public void onLearnMorePressed(View view) {
        MobileCore.trackAction(getString(R.string.learn_more_clicked), null);

        Intent intent = new Intent(AuthenticateActivity.this, OnboardingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);
    }

    /**
     * Back is ignored on this screen; super is not called, so the activity does not finish.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Rebuilds the login UI on every resume, so intent extras and stored credentials are re-read
     * each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLoginUi();

        // busy is set by onActivityResult when the biometric screen returns result code 5 or is
        // cancelled.
        if (isBusy()) {
            setBusy(false);
            promptBiometricOnStart();
        }

        // The offline overlay is only considered after at least one successful login.
        int loginCount = sessionStore.getLoginCount();
        if (loginCount > 0) {
            checkConnectivity();
        }
    }

    /**
     * Error handling matches loginV5. On success, the remember and biometric preferences are saved
     * before handleV6Response runs.
     */
    public void loginV6(V6Login.Request client, String rememberUser, String rememberPass, Boolean useBiometrics) {
        showLoading();

        AuthService authService = ApiClient.createPlainService(AuthService.class);
        PgxCall<V6Login.Response> v6LoginCall = authService.loginV6(client);
        v6LoginCall.enqueue(new PgxCallback<V6Login.Response>() {
            @Override
            public void onError(Response<?> response, ApiError error) {
                LoginApiResponse fallbackResponse = new LoginApiResponse();
                fallbackResponse.setStatus(false);
                fallbackResponse.setApiError(error);
                AuthenticateActivity.this.handleLoginResponse(fallbackResponse, false);
                AuthenticateActivity.this.onLoginFailure();
            }

            @Override
            public void onFailure(Throwable throwable) {
                AuthenticateActivity.this.handleLoginResponse(null, false);
                AuthenticateActivity.this.onLoginFailure();
            }

            @Override
            public void onSuccess(V6Login.Response response) {
                if (!rememberUser.isEmpty()) {
                    AuthenticateActivity.this.sessionStore.setUsername(rememberUser);
                }
                if (!rememberPass.isEmpty() && useBiometrics) {
                    AuthenticateActivity.this.sessionStore.setPassword(rememberPass);
                }
                if (!useBiometrics) {
                    AuthenticateActivity.this.sessionStore.setBiometricAuthentication(false);
                }
                AuthenticateActivity.this.handleV6Response(response, useBiometrics);
            }
        });
    }

    /**
     * Each message shows the current errorMessage. The message contents are ignored, so two quick
     * posts show the latest text twice.
     */
    public void createMessageHandler() {
        this.messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AuthenticateActivity.this.showSnackbarOnUiThread(AuthenticateActivity.this.errorMessage, AuthenticateActivity.this.binding.composeView);
            }
        };
    }

    /**
     * Allows calls from network-callback threads, since hiding the keyboard must happen on the UI
     * thread.
     */
    void hideKeyboardAsync() {
        runOnUiThread(() -> hideKeyboard());
    }

    /**
     * Success stores the token in sessionStore, and the expiry, xsrf value and login count in
     * securePrefs, then either starts enrollment or finishes the login. A failure copies the
     * ApiError message into the response. A null response becomes a synthetic failure with a
     * generic ErrorMessages text.
     */
    public void handleLoginResponse(LoginApiResponse response, Boolean useBiometrics) {
        if (response != null) {
            if (response.getStatus()) {
                int newLoginCount = sessionStore.incrementLoginCount();
                this.sessionStore.setToken(response.getToken());

                securePrefs.edit()
                        .putString("tokenExpiry", response.getTokenExpiry())
                        .putString("xsrfToken", response.getXsrfToken())
                        .putInt("loginCount", newLoginCount)
                        .remove("docs")
                        .apply();

                if (this.biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS && useBiometrics) {
                    launchBiometricSetup();
                } else {
                    if (WeeklyPromptGate.shouldShowPrompt()) {
                        this.scheduleReviewRequest();
                    }

                    completeLogin();
                }
            } else if (response.getApiError() != null) {
                // Without an ApiError, a failed response keeps its own message, such as the
                // default error set in loginV5.
                response.setMessage(response.getApiError().getMessage());
            }
        } else {
            response = new LoginApiResponse();
            response.setStatus(false);
            response.setMessage(ErrorMessages.getErrorMessage(""));
        }

        // Every failed outcome, including the synthetic one, ends here with loading hidden and the
        // message shown in a snackbar.
        if (!response.getStatus()) {
            hideLoading();
            this.errorMessage = response.getMessage();
            this.showSnackbarOnUiThread(this.errorMessage, this.binding.composeView);
        }
    }
}
