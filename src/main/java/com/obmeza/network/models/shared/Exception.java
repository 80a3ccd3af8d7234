package com.obmeza.network.models.shared;

import com.google.gson.annotations.SerializedName;

/**
 * Error model some answers carry under "exception"; not java.lang.Exception.
 */
public class Exception {

    @SerializedName("errorCode")
    private String errorCode;

    @SerializedName("errorMessage")
    private String errorMessage;
}
