/*
 * Decrypts hex-encoded AES ciphertext back into text. decryptHex turns the hex into bytes with
 * hexToBytes, then decryptBytes builds a 128-bit key from the key text through generateKey and
 * runs the cipher in decrypt mode. Exceptions inside decryptBytes are printed, not thrown, and
 * leave a null result.
 */
package com.teltavik.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static String decryptHex(String hexInput, String key)
    {
        // The decrypted bytes become a String in the platform's default charset.
        return new String(decryptBytes(hexToBytes(hexInput), key));
    }

    public static byte[] hexToBytes(String hex)
    {
        byte[] result;

        // an empty string yields null
        if (hex.length() < 1) {
            result = null;
        }
        else
        {
            // each pair of hex digits becomes one byte
            result = new byte[hex.length() / 2];
            // The loop runs length/2 times, so an odd-length string ignores its last digit.
            for (int i = 0; i < hex.length() / 2; i++)
            {
                // The first digit of each pair is weighted by 16: for "3f", high is 3*16=48 and
                // low is 15, giving 63.
                int high = Integer.parseInt(
                        hex.substring(i * 2, i * 2 + 1), 16) * 16;
                int low = Integer.parseInt(
                        hex.substring(i * 2 + 1, i * 2 + 2), 16);

                result[i] = ((byte) (high + low));
            }

        }

        return result;
    }

    public static byte[] decryptBytes(byte[] data, String key) {
        String algorithm = "AES";
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, generateKey(key));
            result = cipher.doFinal(data);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return result;
    }

    // the AES key is produced by a random generator seeded with the given text
    public static SecretKeySpec generateKey(String seed)
            throws NoSuchAlgorithmException, NoSuchProviderException {

        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        String provider = "Crypto";
        SecureRandom secureRandom = SecureRandom.getInstance(
                "", provider);
        secureRandom.setSeed(seed.getBytes());
        keyGenerator.init(128, secureRandom);

        SecretKeySpec keySpec = new SecretKeySpec(
                keyGenerator.generateKey().getEncoded(), "AES");
        return keySpec;
    }

}
