/*
 * Parsed login reply that also keeps the Retrofit Response it came from, stored through the
 * ResponseAware setResponse hook. Every JSON field has a plain getter and setter. Tokens and
 * errors can therefore be read from the body, and HTTP details from the stored Response. status
 * starts as false, so a body without that key reads false.
 */
package com.obmeza.scenes.authenticate.models;

import com.google.gson.annotations.SerializedName;
import com.obmeza.network.models.ApiError;

import app.network.ResponseAware;

import retrofit2.Response;

public class LoginApiResponse implements ResponseAware {

    @SerializedName("status")
    boolean status = false;

    /**
     * error (ApiError) and exception are parsed as separate keys, and either, both or neither may
     * be present.
     */
    @SerializedName("error")
    private ApiError error;

    @SerializedName("token")
    private String token;

    @SerializedName("tokenExpiry")
    private String tokenExpiry;

    @SerializedName("xsrfToken")
    private String xsrfToken;

    @SerializedName("message")
    private String message;

    @SerializedName("redirect")
    String redirect;

    /**
     * Written fully qualified because a bare Exception would resolve to java.lang.Exception.
     */
    @SerializedName("exception")
    private com.obmeza.network.models.shared.Exception exception;

    /**
     * A raw retrofit2.Response. It stays null until setResponse is called.
     */
    private Response response;

    @Override
    public void setResponse(Response response) {
        this.response = response;
    }

    public ApiError getApiError() { return error; }
    public com.obmeza.network.models.shared.Exception getException() {return exception;}
    public String getMessage() { return message; }
    public String getRedirect() { return redirect; }
    public Response getResponse() { return response; }
    public boolean getStatus() { return status; }
    public String getToken() { return token; }
    public String getTokenExpiry() { return tokenExpiry; }
    public String getXsrfToken() { return xsrfToken; }

    public void setApiError(final ApiError error){ this.error = error; }
    public void setException(com.obmeza.network.models.shared.Exception exception) {this.exception = exception;}
    public void setMessage(String message) { this.message = message; }
    public void setRedirect(final String redirect) { this.redirect = redirect; }
    public void setStatus(boolean status) { this.status = status;}
    public void setToken(final String token){ this.token = token; }
    public void setTokenExpiry(final String tokenExpiry){ this.tokenExpiry = tokenExpiry; }
    public void setXsrfToken(final String xsrfToken){ this.xsrfToken = xsrfToken; }
}
