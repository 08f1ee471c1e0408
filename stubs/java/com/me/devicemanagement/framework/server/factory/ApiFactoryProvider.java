// Stand-in for the host server's ApiFactoryProvider: only its crypto API, AES with one stand-in key
// and Base64 text. The key type is taken and not used.
package com.me.devicemanagement.framework.server.factory;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ApiFactoryProvider {
    private static final CryptoAPI CRYPTO_API = new CryptoAPI();

    public static CryptoAPI getCryptoAPI() {
        return CRYPTO_API;
    }

    public static class CryptoAPI {
        private final SecretKeySpec key = new SecretKeySpec("stand-in-key-16b".getBytes(StandardCharsets.UTF_8), "AES");

        public String decrypt(String encrypted, int keyType) throws Exception {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        }

        /** (host) Encrypts text the way decrypt reads it. */
        public String encrypt(String plain, int keyType) throws Exception {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
