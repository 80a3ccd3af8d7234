package crypto;

import android.util.Base64;

import com.obmeza.ObmeZaApplication;
import com.obmeza.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA helpers for the sign-in calls: the device key pair whose public half goes to the backend,
 * and encryption of request fields with the backend's public key.
 */
public class CryptoUtils {

    /** Padding named in full: providers differ on the default for a bare "RSA". */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static KeyPair deviceKeyPair;
    private static PublicKey serverKey;

    /**
     * Creates a 2048-bit RSA pair. The newest pair is kept as the device key, which TokenCipher
     * uses to read what the backend encrypted for this device.
     */
    public static synchronized KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            deviceKeyPair = generator.generateKeyPair();
            return deviceKeyPair;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized KeyPair getDeviceKeyPair() {
        return deviceKeyPair;
    }

    /**
     * Encrypts the UTF-8 bytes of value with the backend's public key (string resource
     * server_public_key) and returns them as Base64 without line breaks.
     */
    public static String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, serverKey());
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized PublicKey serverKey() throws GeneralSecurityException {
        if (serverKey == null) {
            String encoded = ObmeZaApplication.getAppContext().getString(R.string.server_public_key);
            byte[] keyBytes = Base64.decode(encoded, Base64.DEFAULT);
            serverKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        }
        return serverKey;
    }
}
