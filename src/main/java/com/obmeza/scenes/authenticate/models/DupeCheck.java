/*
 * Gson shapes for a check keyed by email. The request adds the fixed values "LEX" and "ANDROID"
 * for brand and channel. The response carries a boolean data flag and an error block, and none of
 * its fields has a getter.
 */
package com.obmeza.scenes.authenticate.models;

import com.google.gson.annotations.SerializedName;

public class DupeCheck {

    public static class Request {

        @SerializedName("email")
        private String email;

        @SerializedName("brand")
        private String brand;

        @SerializedName("channel")
        private String channel;

        public Request(String email) {
            this.email = email;
            this.brand = "LEX";
            this.channel = "ANDROID";
        }
    }

    public static class Response {
        @SerializedName("status")
        private boolean status;

        /**
         * If the key is missing from the JSON, this boolean reads false, the same as an explicit
         * false.
         */
        @SerializedName("data")
        private boolean data;

        /**
         * Resolves to DupeCheck.Exception, the sibling class below, because that nested name
         * shadows java.lang.Exception.
         */
        @SerializedName("exception")
        private Exception exception;

        public Response(boolean status, boolean data, DupeCheck.Exception exception) {
            this.status = status;
            this.data = data;
            this.exception = exception;
        }
    }

    public static class Data {

        @SerializedName("message")
        private String message;

    }

    public static class Exception {
        @SerializedName("errorCode")
        private String errorCode;
        @SerializedName("errorMessage")
        private String errorMessage;
    }
}
