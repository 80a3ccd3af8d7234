/*
 * Gson shapes for a forgot-password call keyed by user name. The response nests two levels deep:
 * Response.data is a DataContainer, whose own data is a Data holding the delivery medium and
 * destination. Reading the destination means calling
 * response.getData().getData().getDestination(), and each level is null when its key is absent.
 */
package com.obmeza.scenes.authenticate.models;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordV6 {

    public static class Request {

        @SerializedName("userName")
        private String userName;

        @SerializedName("brand")
        private String brand;

        @SerializedName("channel")
        private String channel;

        public Request(String userName) {
            this.userName = userName;
            this.brand = "LEX";
            this.channel = "ANDROID";
        }

    }

    public static class Response {

        /**
         * These fields are package-private. redirect has no getter, so only code in the same
         * package can read it.
         */
        @SerializedName("status")
        boolean status;

        @SerializedName("data")
        DataContainer data;

        @SerializedName("exception")
        Exception exception;

        @SerializedName("redirect")
        String redirect;

        public DataContainer getData() {
            return data;
        }

        public Exception getException() { return exception; }

        public boolean getStatus() { return status; }
    }

    /**
     * Its own status field has no getter; only data is exposed.
     */
    public static class DataContainer {

        @SerializedName("status")
        private boolean status;

        @SerializedName("data")
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {

        @SerializedName("deliveryMedium")
        private String deliveryMedium;

        @SerializedName("destination")
        private String destination;

        public String getDeliveryMedium() {
            return deliveryMedium;
        }

        public String getDestination() {
            return destination;
        }
    }

    public static class Exception {
        @SerializedName("errorCode")
        private String errorCode;
        /**
         * Read from the key errorMsg, unlike the errorMessage key used in ConfirmPasswordCode,
         * DupeCheck and ValidateOTP.
         */
        @SerializedName("errorMsg")
        private String errorMessage;

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() { return errorMessage; }
    }
}
