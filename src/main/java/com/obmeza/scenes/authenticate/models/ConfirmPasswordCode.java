/*
 * Gson request and response shapes for submitting a new password together with a confirmation
 * code. The constructor fills the request once and always sets the brand to "LEX". The response
 * exposes status and Data through getters, while its error details live in a private field with no
 * getter.
 */
package com.obmeza.scenes.authenticate.models;

import com.google.gson.annotations.SerializedName;

public class ConfirmPasswordCode {

    public static class Request {
        @SerializedName("password")
        private String password;

        /**
         * The Java name code is sent under the JSON key confirmationCode.
         */
        @SerializedName("confirmationCode")
        private String code;

        @SerializedName("userName")
        private String userName;

        @SerializedName("brand")
        private String brand;

        public Request(String password, String code, String userName) {
            this.password = password;
            this.code = code;
            this.userName = userName;
            this.brand = "LEX";
        }
    }

    public static class Response {
        @SerializedName("status")
        private boolean status;

        public boolean getStatus() {
            return status;
        }

        @SerializedName("data")
        private Data data;

        /**
         * Inside ConfirmPasswordCode the nested Exception class below shadows java.lang.Exception,
         * so this field uses the nested type.
         */
        @SerializedName("exception")
        private Exception exception;

        public Response(boolean status, Data data, Exception exception) {
            this.status = status;
            this.data = data;
            this.exception = exception;
        }

        public Data getData() {
            return data;
        }

        /**
         * Has no getters, so its inner data and status strings are set only by Gson.
         */
        public static class Data {

            @SerializedName("data")
            private String data;

            @SerializedName("status")
            private String status;

        }

        public static class Exception {
            @SerializedName("errorCode")
            private String errorCode;
            @SerializedName("errorMessage")
            private String errorMessage;
        }
    }
}
