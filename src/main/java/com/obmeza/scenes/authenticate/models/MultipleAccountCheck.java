/*
 * Gson shapes for an email check whose answer is the isUnique flag inside Response.data. The
 * request sends only email and brand "LEX", with no channel.
 */
package com.obmeza.scenes.authenticate.models;

import com.google.gson.annotations.SerializedName;

public class MultipleAccountCheck {


    public static class Request {

        @SerializedName("email")
        private String email;

        @SerializedName("brand")
        private String brand ;

        public Request(String email) {
            this.email = email;
            this.brand = "LEX";
        }
    }

    public static class Response {

        @SerializedName("status")
        boolean status;

        @SerializedName("data")
        private Data data;

        @SerializedName("exception")
        Exception exception;

        public Data getData() {
            return data;
        }

        public static class Exception {
            @SerializedName("errorCode")
            String errorCode;
            /**
             * Read from the key errorMsg. Neither exception field has a getter.
             */
            @SerializedName("errorMsg")
            String errorMessage;

        }

        public static class Data {

            /**
             * A boxed Boolean that stays null when the key is absent. Unboxing getUnique() into a
             * boolean in that case throws NullPointerException.
             */
            @SerializedName("isUnique")
            Boolean isUnique;

            public Boolean getUnique() {
                return isUnique;
            }
        }

    }


}
