/*
 * Login request and reply shapes. Unlike LoginRequest, the request sends user name, password,
 * channel and brand as given, without CryptoUtils.encrypt. It puts the Base64 public key of a
 * newly generated pair in jsc. The reply reports status, whether MFA is required and enrolled, and
 * the destination and its type.
 */
package com.obmeza.scenes.authenticate.models;

import crypto.CryptoUtils;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public class V6Login {

    public static class Request {

        @SerializedName("userName")
        String userName;

        @SerializedName("password")
        String password;

        @SerializedName("channel")
        String channel;

        @SerializedName("brand")
        String brand;

        @SerializedName("jsc")
        String jsc;

        /**
         * Both key fields are skipped by Gson, one as transient and the other as static. The
         * static public key is overwritten by each new Request.
         */
        private transient PrivateKey devicePrivateKey;

        private static transient PublicKey devicePublicKey;

        public Request(String userName, String password) {
            KeyPair keyPair = CryptoUtils.generateKeyPair();

            devicePublicKey = keyPair.getPublic();
            devicePrivateKey = keyPair.getPrivate();
            this.userName = userName;
            this.password = password;
            channel = "ANDROID";
            brand = "LEX";
            // Base64.DEFAULT output contains line breaks and a trailing newline, and jsc carries
            // them as they are.
            jsc = publicKeyToBase64EncodedString(devicePublicKey);
        }

        private static String publicKeyToBase64EncodedString(PublicKey key) {
            return Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
        }
    }

    public static class Response {

        @SerializedName("status")
        boolean status;

        /**
         * data has no getter. Missing boolean keys read false, so an absent mfaRequired reads as
         * not required.
         */
        @SerializedName("data")
        String data;

        @SerializedName("mfaRequired")
        boolean mfaRequired;

        @SerializedName("mfaEnrolled")
        boolean mfaEnrolled;

        @SerializedName("destination")
        String destination;

        @SerializedName("destinationType")
        String destinationType;

        public String getDestination() {
            return destination;
        }

        public String getDestinationType() {
            return destinationType;
        }

        public boolean getStatus() {
            return this.status;
        }

        public boolean isMfaEnrolled() {
            return this.mfaEnrolled;
        }

        public boolean isMfaRequired() {
            return mfaRequired;
        }
    }
}
