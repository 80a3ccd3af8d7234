package app.network;

import android.os.Handler;
import android.os.Looper;

import com.obmeza.network.models.ApiError;
import com.obmeza.network.models.shared.ApiResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * A Retrofit call that sorts its outcome into success, API error and failure for a PgxCallback.
 */
public class PgxCall<T> {

    private final Call<T> call;
    private final Converter<ResponseBody, ApiResponse<?>> errorConverter;

    PgxCall(Call<T> call, Converter<ResponseBody, ApiResponse<?>> errorConverter) {
        this.call = call;
        this.errorConverter = errorConverter;
    }

    public void enqueue(PgxCallback<T> callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                mainHandler.post(() -> { if (!call.isCanceled()) deliver(response, callback); });
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                mainHandler.post(() -> { if (!call.isCanceled()) callback.onFailure(throwable); });
            }
        });
    }

    /** A cancelled call reports nothing more, so what the caller showed on cancelling stays. */
    public void cancel() {
        call.cancel();
    }

    void deliver(Response<T> response, PgxCallback<T> callback) {
        if (response.isSuccessful()) {
            T body = response.body();
            if (body instanceof ResponseAware) {
                ((ResponseAware) body).setResponse(response);
            }
            callback.onSuccess(body);
        } else {
            callback.onError(response, parseError(response));
        }
    }

    // Error bodies have the ApiResponse shape, with the ApiError under "error".
    private ApiError parseError(Response<T> response) {
        try (ResponseBody body = response.errorBody()) {
            ApiResponse<?> parsed = body != null ? errorConverter.convert(body) : null;
            if (parsed != null && parsed.getApiError() != null) {
                return parsed.getApiError();
            }
        } catch (Exception e) {
            // Not JSON: fall through to an ApiError without a code.
        }
        return new ApiError();
    }
}
