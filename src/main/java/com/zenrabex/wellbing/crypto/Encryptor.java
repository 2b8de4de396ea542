/*
 * Base for password-based ciphers whose subclasses derive a SecretKey from a password and salt;
 * getRawKey passes the held key's encoded bytes to Crypto.toHex, or returns null when no key is
 * set.
 */
package com.zenrabex.wellbing.crypto;

import javax.crypto.SecretKey;

abstract class Encryptor {
    SecretKey key;
    abstract String encrypt(String plainText, String password);
    abstract String decrypt(String cipherText, String password);
    abstract SecretKey deriveKey(String password, byte[] salt);
    String getRawKey() {
        return key == null ? null : Crypto.toHex(key.getEncoded());
    }
}
