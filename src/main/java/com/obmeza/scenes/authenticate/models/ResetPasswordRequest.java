/*
 * Gson body that sends a new password with a reset token. Brand and channel are fixed by
 * initializers, and userName always stays null.
 */
package com.obmeza.scenes.authenticate.models;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordRequest {
    public ResetPasswordRequest(String password, String resetToken) {
       this.password = password;
       // The resetToken argument is sent under the key forgotPasswordToken.
       this.forgotPasswordToken = resetToken;
    }

    @SerializedName("userName")
    private String userName = null;

    @SerializedName("brand")
    private String brand = "LEX";

    @SerializedName("channel")
    private String channel = "ANDROID";

    @SerializedName("password")
    private String password;

    @SerializedName("forgotPasswordToken")
    private String forgotPasswordToken;
}
