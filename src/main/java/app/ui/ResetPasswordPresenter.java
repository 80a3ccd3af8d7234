/*
 * Asks the auth service to send a password reset for a username, and reports a boolean to the
 * callback when the asynchronous call ends.
 */
package app.ui;

import com.obmeza.network.models.ApiError;
import com.obmeza.network.models.shared.StringDataApiResponse;

import retrofit2.Response;

import app.api.AuthService;
import app.network.ApiClient;
import app.network.PgxCallback;

public class ResetPasswordPresenter {
    private ResetCallback presenterView;

    public interface ResetCallback {
        void onResult(boolean result);
    }

    public ResetPasswordPresenter(ResetCallback callback) {
        this.presenterView = callback;
    }

    public void resetPassword(String username) {
        // enqueue returns at once. Transport failures and API errors both report false, so the
        // callback cannot tell them apart.
        ApiClient.createPlainService(AuthService.class).requestPasswordReset(username).enqueue(new PgxCallback<StringDataApiResponse>() {
            @Override
            public void onFailure(Throwable t) {
                presenterView.onResult(false);
            }

            @Override
            public void onError(Response<?> response, ApiError error) {
                presenterView.onResult(false);
            }

            @Override
            public void onSuccess(StringDataApiResponse result) {
                // On success the callback gets the response's own status, so a reply whose status
                // is false also reports false.
                presenterView.onResult(result.getStatus());
            }
        });
    }
}
