package app.prefs;

import android.util.Base64;

import crypto.CryptoUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Reads values the backend encrypted for this device: the V5 login's token and tokenExpiry come
 * back encrypted with the deviceKey the request sent.
 */
public class TokenCipher {

    /**
     * Decrypts a Base64 value with the private key of the newest device key pair. Null stays null.
     */
    public static String transform(String value) {
        if (value == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, CryptoUtils.getDeviceKeyPair().getPrivate());
            byte[] plain = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot decrypt value sent for this device", e);
        }
    }
}
