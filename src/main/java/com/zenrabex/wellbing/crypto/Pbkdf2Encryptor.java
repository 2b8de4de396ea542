package com.zenrabex.wellbing.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with a key derived from a password by PBKDF2. Every encrypt call picks a new
 * random salt and IV and returns "salt:iv:cipherText", each part Base64 encoded without line
 * breaks. decrypt reads that text back with the same password.
 */
public class Pbkdf2Encryptor extends Encryptor {

    private static final String KEY_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final int ITERATION_COUNT = 1000;
    private static final int KEY_LENGTH = 256;
    private static final int SALT_LENGTH = KEY_LENGTH / 8;
    private static final String DELIMITER = ":";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SecureRandom random = new SecureRandom();

    public Pbkdf2Encryptor() {
    }

    @Override
    public String encrypt(String plainText, String password) {
        try {
            byte[] salt = new byte[SALT_LENGTH];
            random.nextBytes(salt);
            SecretKey secretKey = deriveKey(password, salt);

            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            byte[] iv = new byte[cipher.getBlockSize()];
            random.nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(UTF_8));

            return toBase64(salt) + DELIMITER + toBase64(iv) + DELIMITER + toBase64(cipherText);
        } catch (Exception e) {
            throw new RuntimeException("Encryption failed", e);
        }
    }

    /**
     * @throws RuntimeException when the text is not in the encrypt format or the password does
     *                          not match
     */
    @Override
    public String decrypt(String cipherText, String password) {
        try {
            String[] fields = cipherText.split(DELIMITER);
            if (fields.length != 3) {
                throw new IllegalArgumentException("Not an encrypted value");
            }
            byte[] salt = fromBase64(fields[0]);
            byte[] iv = fromBase64(fields[1]);
            byte[] cipherBytes = fromBase64(fields[2]);
            SecretKey secretKey = deriveKey(password, salt);

            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(cipherBytes);
            return new String(plain, UTF_8);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Decryption failed", e);
        }
    }

    /**
     * Derives the AES key from the password and salt, and keeps it as the current key.
     */
    @Override
    SecretKey deriveKey(String password, byte[] salt) {
        try {
            KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, ITERATION_COUNT, KEY_LENGTH);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_DERIVATION_ALGORITHM);
            byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
            key = new SecretKeySpec(keyBytes, "AES");
            return key;
        } catch (Exception e) {
            throw new RuntimeException("Key derivation failed", e);
        }
    }

    private static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] fromBase64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
