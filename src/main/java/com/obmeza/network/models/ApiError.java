package com.obmeza.network.models;

import com.google.gson.annotations.SerializedName;

/**
 * Error carried by a non-2xx answer. Codes are the "RS-" codes that ErrorMessages maps to text.
 */
public class ApiError {

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
