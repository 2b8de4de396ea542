package com.zenrabex.wellbing.crypto;

/**
 * Byte helpers for the encryptors.
 */
public class Crypto {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * @return two upper-case hex digits per byte, for example {0x0F, 0xA0} gives "0FA0"
     */
    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            out[i * 2] = HEX_DIGITS[b >>> 4];
            out[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(out);
    }
}
