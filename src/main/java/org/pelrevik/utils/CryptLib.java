/*
 * Encrypts and decrypts text with AES in CBC mode. The key text is hashed to 32 bytes. Each
 * encryption draws a fresh IV and puts it in front of the cipher bytes, and decryption takes the
 * IV back from the first 16 bytes. Both methods re-initialise one shared Cipher.
 */
package org.pelrevik.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the SHA-256 of a key text as the key. The cipher text is Base64 of a
 * random 16-byte IV followed by the encrypted bytes.
 */
public class CryptLib {

    /**
     * Both methods use this one Cipher, each running init and then doFinal on it, so calls on one
     * instance must not overlap across threads.
     */
    private final Cipher cipher;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public String encryptPlainTextWithRandomIV(String plainText, String key) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // Example: a 5-byte text pads to one 16-byte block, so 16 IV bytes plus 16 cipher bytes
        // make 32 bytes, which Base64 turns into 44 characters.
        byte[] ivAndEncrypted = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, ivAndEncrypted, iv.length, encrypted.length);
        return Base64.encodeToString(ivAndEncrypted, Base64.NO_WRAP);
    }

    public String decryptCipherTextWithRandomIV(String cipherText, String key) throws GeneralSecurityException {
        byte[] ivAndEncrypted = Base64.decode(cipherText, Base64.NO_WRAP);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(ivAndEncrypted, 0, 16));
        byte[] plain = cipher.doFinal(ivAndEncrypted, 16, ivAndEncrypted.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    /**
     * SHA-256 always yields 32 bytes, so key text of any length becomes a 256-bit AES key, and the
     * same text always gives the same key.
     */
    private static SecretKeySpec secretKey(String key) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
