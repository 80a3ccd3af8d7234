package app.network;

import com.obmeza.network.models.ApiError;

import retrofit2.Response;

/**
 * Outcome of a PgxCall, delivered on the main thread.
 */
public interface PgxCallback<T> {

    /** A 2xx answer with its parsed body. */
    void onSuccess(T body);

    /** A non-2xx answer. The error is never null; its code is null when the body had none. */
    void onError(Response<?> response, ApiError error);

    /** No answer: the transport failed or the call was cancelled. */
    void onFailure(Throwable throwable);
}
