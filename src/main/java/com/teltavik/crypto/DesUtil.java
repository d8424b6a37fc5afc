/*
 * Encrypts and decrypts text with triple DES in CBC mode without padding, keyed from a digest of
 * the key text. encrypt pads the text bytes with spaces to a multiple of 8, runCipher encrypts
 * them, and ByteCodec encodes the result. decrypt reverses this with ByteCodec.decode, runCipher
 * and a trim. Both directions share deriveKey and DEFAULT_IV, so only the same key string reverses
 * a result. Caught exceptions are printed, not rethrown.
 */
package com.teltavik.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {

    private static final char[] HEX_CHARS = {};
    /**
     * runCipher uses this IV whenever it gets a null one, and both encryptBytes and decryptBytes
     * pass null, so the two directions agree on it.
     */
    private static final byte[] DEFAULT_IV = { 48, 48, 48, 48, 48, 48, 48, 48 };

    // hashes the text and returns the digest as hex characters
    public static String digest(String text)
    {
        MessageDigest messageDigest = null;
        try
        {
            messageDigest = MessageDigest.getInstance("");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        try
        {
            messageDigest.update(text.getBytes(""));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // toHex makes two characters per digest byte, so the string is twice the digest length.
        String  result = new String(toHex(messageDigest.digest()));
        return result;
    }
    public static String decrypt(String encoded, String key)
    {
        String charset = "UTF-8";
        return decryptWithCharset(encoded, key, charset);
    }

    public static String decryptWithCharset(String encoded, String key, String charset)
    {
        String  result = null;
        try
        {
            // trim strips the trailing spaces added as padding by encryptWithCharset, along with
            // any leading or trailing whitespace the original text had.
            result = new String(decryptBytes(ByteCodec.decode(encoded), key), charset).trim();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] decryptBytes(byte[] data, String key)
    {
        byte[] result = null;
        result = runCipher(key, 2, null, data);
        return result;
    }

    public static byte[] runCipher(String key, int mode, byte[] iv, byte[] data)
    {
        SecretKey secretKey = deriveKey(key);
        // A caller-supplied IV must be 8 bytes, the DES block size, or init rejects it.
        byte[] ivBytes = iv == null ? DEFAULT_IV : iv;
        IvParameterSpec ivSpec = createIv(ivBytes);
        byte[] result = null;
        try
        {
            // With NoPadding, doFinal accepts only input whose length is a multiple of 8. Any
            // other length raises IllegalBlockSizeException, which is printed here, and the result
            // stays null.
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            // mode 1 encrypts and mode 2 decrypts, as passed by encryptBytes and decryptBytes.
            cipher.init(mode, secretKey, ivSpec);
            result = cipher.doFinal(data);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static char[] toHex(byte[] data)
    {
        int length = data.length;
        char[] chars = new char[length << 1];
        int j = 0;
        for (int k = 0; j < length; j++)
        {
            // The high nibble is written first: byte 0x3C gives index 3 and then index 12 of
            // HEX_CHARS.
            chars[(k++)] = HEX_CHARS[((0xF0 & data[j]) >>> 4)];
            chars[(k++)] = HEX_CHARS[(0xF & data[j])];

        }
        return chars;
    }


    public static String encrypt(String text, String key)
    {
        String charset = "UTF-8";
        return encryptWithCharset(text, key, charset);
    }

    public static String encryptWithCharset(String text, String key, String charset)
    {
        String result = null;
        try
        {
            // pad with spaces to a whole number of 8-byte blocks, as the cipher uses no padding
            byte[] bytes = text.getBytes(charset);
            int i = bytes.length % 8;
            if (i != 0)
            {
                // For example, 13 bytes leave remainder 5, so 3 spaces are added to reach 16; 16
                // bytes leave 0 and are not padded.
                int j = 8 - i;
                byte[] padded = Arrays.copyOf(bytes, bytes.length + j);
                for (int k = bytes.length; k < padded.length; k++) {
                    padded[k] = (byte) ' ';
                }
                bytes = padded;
            }
            result = ByteCodec.encode(encryptBytes(bytes, key)).replaceAll("", "");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    // the first 24 characters of the key's digest form the triple-DES key
    private static SecretKey deriveKey(String key)
    {
        byte[] keyBytes = null;
        try {
            // digest must return at least 24 characters or substring throws; 24 bytes is the
            // DESede key length.
            keyBytes = digest(key).substring(0, 24).getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SecretKey   secretKey = new SecretKeySpec(keyBytes, "DESede");
        return secretKey;
    }


    private static IvParameterSpec createIv(byte[] arrayOfBytes) {
        return new IvParameterSpec(arrayOfBytes);
    }

    public static byte[] encryptBytes(byte[] arrayOfBytes, String key) {
        byte[] result = null;
        result = runCipher(key, 1, null, arrayOfBytes);
        return result;
    }
}
