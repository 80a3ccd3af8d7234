/*
 * Gson body that carries a login token and the fixed brand "LEX", each passed through
 * CryptoUtils.encrypt in the constructor.
 */
package com.obmeza.scenes.authenticate.models;

import crypto.CryptoUtils;

import com.google.gson.annotations.SerializedName;

public class LoginWithTokenRequest {

    @SerializedName("token")
    String token;

    @SerializedName("brand")
    String brand;

    public LoginWithTokenRequest(String token) {
        this.token = CryptoUtils.encrypt(token);
        brand = CryptoUtils.encrypt("LEX");
    }

}
