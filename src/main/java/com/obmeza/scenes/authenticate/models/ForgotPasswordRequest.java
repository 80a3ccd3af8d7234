package com.obmeza.scenes.authenticate.models;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordRequest {
    /**
     * Only the email is set here, so dob goes out null and last4OfSSN goes out as 0.
     */
    public ForgotPasswordRequest(String userName) {
        this.emailAddress = userName;
    }

    /**
     * This form always sends the same fixed email value, along with the dob and digits.
     */
    public ForgotPasswordRequest(String dob, int last4OfSSN) {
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

    public int getLast4OfSSN() {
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

    public void setLast4OfSSN(int last4OfSSN) {
        this.last4OfSSN = last4OfSSN;
    }

    @SerializedName("email")
    private String emailAddress;

    @SerializedName("dob")
    private String dob;

    /**
     * As an int, leading zeros are lost: digits 0123 are sent as 123.
     */
    @SerializedName("last4OfSSN")
    private int last4OfSSN;

    @SerializedName("brand")
    private String brand = "LEX";

    @SerializedName("channel")
    private String channel = "ANDROID";
}
