/*
 * Gson shapes that mirror DupeCheck, except that the request identifies the person by date of
 * birth and the last four SSN digits instead of an email. Brand and channel are fixed to "LEX" and
 * "ANDROID" by the constructor. Like DupeCheck, the response holds a boolean data flag and an
 * error block, with no getters.
 */
package com.obmeza.scenes.authenticate.models;

import com.google.gson.annotations.SerializedName;

public class DupeCheckWithDOB {

        public static class Request {

            @SerializedName("dob")
            private String dob;

            /**
             * The Java name ssn is sent under the key last4OfSSN.
             */
            @SerializedName("last4OfSSN")
            private String ssn;

            @SerializedName("brand")
            private String brand;

            @SerializedName("channel")
            private String channel;

            /**
             * No format or length check happens here. dob and ssn are stored exactly as passed,
             * nulls included.
             */
            public Request(String dob, String ssn) {
                this.dob = dob;
                this.ssn = ssn;
                this.brand = "LEX";
                this.channel = "ANDROID";
            }
        }

        public static class Response {
            @SerializedName("status")
            private boolean status;

            @SerializedName("data")
            private boolean data;

            /**
             * Qualified explicitly, although the bare name would resolve to the same nested class.
             */
            @SerializedName("exception")
            private DupeCheckWithDOB.Exception exception;

            public Response(boolean status, boolean data, DupeCheckWithDOB.Exception exception) {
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
