/*
 * Login body in which every field passes through CryptoUtils.encrypt, plus a deviceKey holding the
 * Base64 form of a newly generated public key. Each constructor call makes a new key pair and
 * overwrites the static devicePublicKey. getDevicePublicKey therefore returns the key from the
 * most recently built request. If no request has been built yet, it first builds a throwaway one
 * just to fill that field.
 */
package com.obmeza.scenes.authenticate.models;

import crypto.CryptoUtils;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class LoginRequest {

    /**
     * The throwaway request encrypts placeholder credentials and is then dropped; only its effect
     * on devicePublicKey matters.
     */
    public static String getDevicePublicKey()
    {
        if(devicePublicKey==null)
        {
            new LoginRequest("0000", "0000");  // needed by getDevicePublicKey to generate a key
        }
        return publicKeyToBase64EncodedString(devicePublicKey);
    }

    /**
     * Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the string contains
     * line breaks.
     */
    private static String publicKeyToBase64EncodedString(PublicKey key) {
        return Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
    }

    private static PublicKey stringToPublicKey(String key) {
        PublicKey pubKey;
        try {
            // PEM contains header and footer
            if (key.contains("-----BEGIN PUBLIC KEY-----") || key.contains("-----END PUBLIC KEY-----")) {
                key = key.replace("-----BEGIN PUBLIC KEY-----", "");
                key = key.replace("-----END PUBLIC KEY-----", "");
            }

            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            pubKey = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }

        return pubKey;
    }

    @SerializedName("userName")
    String userName;

    @SerializedName("password")
    String password;

    @SerializedName("channel")
    String channel;

    @SerializedName("brand")
    String brand;

    // This is sent to the server
    @SerializedName("deviceKey")
    String deviceKey;

    private transient PublicKey pgxPublicKey;

    /**
     * Static, so every instance shares it. Gson skips both static and transient fields, so no key
     * object is serialized.
     */
    private static transient PublicKey devicePublicKey;

    private transient PrivateKey devicePrivateKey;


    public LoginRequest(String username, String password)
    {
        // Each constructor call asks CryptoUtils for a new pair. The user name, password and the
        // fixed channel and brand are each encrypted separately. deviceKey is the only field sent
        // without encryption.
        KeyPair keyPair = CryptoUtils.generateKeyPair();

        devicePublicKey = keyPair.getPublic();
        devicePrivateKey = keyPair.getPrivate();
        this.userName = CryptoUtils.encrypt(username);
        this.password = CryptoUtils.encrypt(password);
        channel = CryptoUtils.encrypt("ANDROID");
        brand = CryptoUtils.encrypt("LEX");
        deviceKey = publicKeyToBase64EncodedString(devicePublicKey);
    }
}
