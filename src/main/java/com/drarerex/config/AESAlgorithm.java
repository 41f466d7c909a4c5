/*
 * Encrypts and decrypts strings with AES in GCM mode, keyed by the bytes of ShopApp.SessionKey.
 * Encrypt draws a fresh 12-byte IV, places it before the ciphertext and authentication tag, and
 * Base64-encodes the whole. Decrypt reads the IV back from the first 12 bytes. Any caught failure
 * is printed with a short code, and the method returns null instead of throwing.
 */
package com.drarerex.config;

import com.drarerex.ShopApp;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESAlgorithm {

    /** GCM with a fresh random IV per text; the IV goes in front of the ciphertext. */
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * GCM's usual nonce size; both methods rely on it to split the IV from the ciphertext.
     */
    private static final int IV_LENGTH = 12;
    /**
     * A 16-byte tag is appended to every ciphertext.
     */
    private static final int TAG_BITS = 128;

    public AESAlgorithm()
    {

    }


    public String Encrypt(String Text)
    {
        String EncryptedText = null;

        // The key string's bytes use the platform default charset. AES accepts only 16, 24 or 32
        // bytes, and any other length ends in the InvalidKeyException branch.
        Key key = new SecretKeySpec(ShopApp.SessionKey.getBytes(), "AES");

        try
        {
            Cipher encodeCipher = Cipher.getInstance(TRANSFORMATION);

            byte[] cleartext = Text.getBytes("UTF8");

            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call means the same text encrypts differently every time.
            new SecureRandom().nextBytes(iv);
            encodeCipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));

            byte[] encrypted = encodeCipher.doFinal(cleartext);
            // The result is laid out as IV, then ciphertext plus tag: a 5-byte text gives 12 + 5 +
            // 16 = 33 bytes, which Base64 turns into 44 characters.
            byte[] ciphertextBytes = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, ciphertextBytes, IV_LENGTH, encrypted.length);

            byte[] EncryptedTextBytes = BASE64EncoderStream.encode(ciphertextBytes);

            EncryptedText = new String(EncryptedTextBytes, "UTF8");
        }
        catch (NoSuchAlgorithmException e)
        {
            System.out.println("E1:" + e.getMessage());
        }
        catch (NoSuchPaddingException e)
        {
            System.out.println("E2:" + e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
            System.out.println("E3:" + e.getMessage());
        }
        catch (InvalidKeyException e)
        {
            System.out.println("E4:" + e.getMessage());
        }
        catch (InvalidAlgorithmParameterException e)
        {
            System.out.println("E7:" + e.getMessage());
        }
        catch (IllegalBlockSizeException e)
        {
            System.out.println("E5:" + e.getMessage());
        }
        catch (BadPaddingException e)
        {
            System.out.println("E6:" + e.getMessage());
        }

        return EncryptedText;
    }

    public String Decrypt(String Text)
    {
        String DecryptText = null;

        Key key = new SecretKeySpec(ShopApp.SessionKey.getBytes(), "AES");

        try
        {
            Cipher decryptCipher = Cipher.getInstance(TRANSFORMATION);

            byte[] ciphertextBytes = BASE64DecoderStream.decode(Text.getBytes("UTF8"));

            // The IV is taken from the first 12 decoded bytes; a decoded input shorter than that
            // raises IllegalArgumentException, which is caught below.
            decryptCipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, ciphertextBytes, 0, IV_LENGTH));

            // A wrong key or altered data fails the tag check with AEADBadTagException, a
            // BadPaddingException subclass, so it reaches the E6 branch and null is returned.
            DecryptText = new String(decryptCipher.doFinal(ciphertextBytes, IV_LENGTH, ciphertextBytes.length - IV_LENGTH), "UTF8");
        }
        catch (NoSuchAlgorithmException e)
        {
            System.out.println("E1:" + e.getMessage());
        }
        catch (NoSuchPaddingException e)
        {
            System.out.println("E2:" + e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
            System.out.println("E3:" + e.getMessage());
        }
        catch (InvalidKeyException e)
        {
            System.out.println("E4:" + e.getMessage());
        }
        catch (InvalidAlgorithmParameterException | IllegalArgumentException e)
        {
            System.out.println("E7:" + e.getMessage());
        }
        catch (IllegalBlockSizeException e)
        {
            System.out.println("E5:" + e.getMessage());
        }
        catch (BadPaddingException e)
        {
            System.out.println("E6:" + e.getMessage());
        }

        return DecryptText;
    }

}
