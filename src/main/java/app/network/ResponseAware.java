package app.network;

import retrofit2.Response;

/**
 * A response body that wants the raw Response it came in, e.g. to read its headers. PgxCall
 * hands it over before onSuccess.
 */
public interface ResponseAware {
    void setResponse(Response response);
}
