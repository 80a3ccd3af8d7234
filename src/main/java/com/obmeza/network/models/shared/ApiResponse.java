/*
 * Gson fills the four serialized fields from the answer's JSON. setResponse, from ResponseAware,
 * attaches the Retrofit Response so the HTTP details can be read next to the parsed body.
 */
package com.obmeza.network.models.shared;

import com.google.gson.annotations.SerializedName;
import com.obmeza.network.models.ApiError;

import app.network.ResponseAware;

import retrofit2.Response;

/**
 * Common envelope of the backend's answers: a status flag, a message, the payload under "data"
 * and, on errors, an ApiError under "error".
 */
public class ApiResponse<T> implements ResponseAware {

    /**
     * When the JSON has no "status" key, this keeps Java's default of false.
     */
    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Public and also reachable through getData and setData, so it can be read or written either
     * way.
     */
    @SerializedName("data")
    public T data;

    @SerializedName("error")
    private ApiError apiError;

    /**
     * Being transient, Gson neither reads nor writes this field. It stays null until setResponse
     * is called.
     */
    private transient Response response;

    @Override
    public void setResponse(Response response) {
        this.response = response;
    }

    public ApiError getApiError() { return apiError; }
    public T getData() { return data; }
    public String getMessage() { return message; }
    public Response getResponse() { return response; }
    public boolean getStatus() { return status; }

    public void setApiError(ApiError apiError) { this.apiError = apiError; }
    public void setData(T data) { this.data = data; }
    public void setMessage(String message) { this.message = message; }
    public void setStatus(boolean status) { this.status = status; }
}
