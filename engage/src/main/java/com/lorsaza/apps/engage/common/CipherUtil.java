package com.lorsaza.apps.engage.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords kept in site files with AES under a fixed key. The same text always
 * gives the same cipher text, so a password is checked by encrypting it and comparing.
 */
public class CipherUtil
{
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final String KEY_PHRASE = "netnav.site_xml password key";

    private static CipherUtil instance;

    private final SecretKeySpec key;

    public static synchronized CipherUtil getInstance()
    {
        if (instance == null)
            instance = new CipherUtil();
        return instance;
    }

    private CipherUtil()
    {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_PHRASE.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES is not available", e);
        }
    }

    /**
     * Returns the Base64 form of the encrypted UTF-8 text.
     */
    public String encrypt(String text)
    {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Reverses encrypt. Text that encrypt did not produce throws IllegalArgumentException.
     */
    public String decrypt(String encrypted)
    {
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] input)
    {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " the password", e);
        }
    }
}
