/*
 * Gson shapes for checking a one-time code. The request carries only the code, with no brand or
 * channel. The response wraps status, a Data block and an Exception block, and getData is its only
 * getter.
 */
package com.obmeza.scenes.authenticate.models;

import com.google.gson.annotations.SerializedName;

public class ValidateOTP {
    
    public static class Request {

        @SerializedName("code")
        private String code;

        public Request(String code) {
            this.code = code;
        }
    }

    public static class Response {
        @SerializedName("status")
        private boolean status;

        @SerializedName("data")
        private Data data;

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

        public static class Data {

            @SerializedName("data")
            private String data;

            @SerializedName("status")
            private String status;

        }

        /**
         * Nested here, so within ValidateOTP the name Exception means this class, not
         * java.lang.Exception.
         */
        public static class Exception {
            @SerializedName("errorCode")
            private String errorCode;
            @SerializedName("errorMessage")
            private String errorMessage;
        }
    }
}
