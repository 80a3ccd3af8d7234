/*
 * Gson body for a forgot-password call, built from either an email or a date of birth plus SSN
 * digits. Brand and channel come from field initializers, which run before either constructor
 * body. Both paths therefore send "LEX" and "ANDROID" unless a setter changes them.
 */
package com.obmeza.scenes.authenticate.models;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordRequest {
    /**
     * Only the email is set here, so dob and last4OfSSN go out null.
     */
    public ForgotPasswordRequest(String userName) {
        this.emailAddress = userName;
    }

    /**
     * Sets the email field to a fixed literal rather than an argument. That field has no getter or
     * setter.
     */
    public ForgotPasswordRequest(String dob, String last4OfSSN) {
        this.emailAddress = "testname@mail.example";
        this.dob = dob;
        this.last4OfSSN = last4OfSSN;
    }

    public String getBrand() {
        return brand;
    }

    public String getChannel() {
        return channel;
    }

    public String getDob() {
        return dob;
    }

    public String getLast4OfSSN() {
        return last4OfSSN;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setLast4OfSSN(String last4OfSSN) {
        this.last4OfSSN = last4OfSSN;
    }

    /**
     * The Java name emailAddress is sent under the key email.
     */
    @SerializedName("email")
    private String emailAddress;

    @SerializedName("dob")
    private String dob;

    /**
     * Kept as the digits typed, so leading zeros are sent: 0123 stays 0123.
     */
    @SerializedName("last4OfSSN")
    private String last4OfSSN;

    @SerializedName("brand")
    private String brand = "LEX";

    @SerializedName("channel")
    private String channel = "ANDROID";
}
