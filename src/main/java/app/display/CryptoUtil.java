/*
 * Turns a string into hex-encoded AES ciphertext and back, using the MD5 digest of a passphrase's
 * bytes as the AES key. It also gives SHA-256 hex digests and hex conversion. encrypt and decrypt
 * take the same path in opposite directions, so both need the same passphrase.
 */
package app.display;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * Masking with 0xF after the shift keeps negative bytes right: -1 gives F and F.
     */
    private static void appendHexByte(StringBuffer buffer, byte b) {
        buffer.append("0123456789ABCDEF".charAt((b >> 4) & 0xF));
        buffer.append("0123456789ABCDEF".charAt(b & 0xF));
    }

    static public String decrypt(String key, String data) throws Exception {
        byte[] keyBytes = key.getBytes();
        byte[] derivedKey = deriveKey(keyBytes);
        byte[] encryptedBytes = hexToBytes(data);
        byte[] decryptedBytes = aesDecrypt(derivedKey, encryptedBytes);
        return new String(decryptedBytes);
    }

    static private byte[] aesDecrypt(byte[] keyBytes, byte[] encryptedBytes) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // 2 is Cipher.DECRYPT_MODE; a wrong key or damaged data makes doFinal throw, and decrypt
        // passes that on.
        cipher.init(2, keySpec);
        return cipher.doFinal(encryptedBytes);
    }

    static public String encrypt(String key, String data) throws Exception {
        byte[] keyBytes = key.getBytes();
        byte[] derivedKey = deriveKey(keyBytes);
        byte[] dataBytes = data.getBytes();
        byte[] encryptedBytes = aesEncrypt(derivedKey, dataBytes);
        return bytesToHex(encryptedBytes);
    }

    static private byte[] aesEncrypt(byte[] keyBytes, byte[] dataBytes) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, keySpec);
        return cipher.doFinal(dataBytes);
    }

    static public String sha256Hex(String data)
            throws NoSuchAlgorithmException {
        MessageDigest hash = MessageDigest.getInstance("SHA-256");
        // Writes lowercase hex with each byte padded to two digits, so the result is always 64
        // characters; bytesToHex writes uppercase instead.
        byte[] digest = hash.digest(data.getBytes());
        StringBuilder hexBuilder = new StringBuilder();

        for (byte b : digest) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                hexBuilder.append('0');
            }
            hexBuilder.append(hex);
        }
        return hexBuilder.toString();
    }

    static private byte[] deriveKey(byte[] data) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // MD5 gives 16 bytes, so the cipher runs AES with a 128-bit key.
        byte[] digest = md.digest(data);
        SecretKeySpec keySpec = new SecretKeySpec(digest, "AES");
        return keySpec.getEncoded();
    }

    static public byte[] hexToBytes(String hex) {
        // An odd-length string drops its last character, and a non-hex pair throws
        // NumberFormatException. "FF" parses to 255, and byteValue wraps it to -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return bytes;
    }

    static public String bytesToHex(byte[] bytes) {
        // null gives an empty string rather than an exception.
        if (bytes == null) return "";
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(sb, bytes[i]);
        }
        return sb.toString();
    }
}
