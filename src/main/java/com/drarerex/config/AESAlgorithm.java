package com.drarerex.config;

import com.drarerex.ShopApp;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESAlgorithm {


    public AESAlgorithm()
    {

    }


    public String Encrypt(String Text)
    {
        String EncryptedText = null;

        Key key = new SecretKeySpec(ShopApp.SessionKey.getBytes(), "AES");

        try
        {
            Cipher encodeCipher = Cipher.getInstance("AES");

            byte[] cleartext = Text.getBytes("UTF8");

            encodeCipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] ciphertextBytes = encodeCipher.doFinal(cleartext);

            BASE64EncoderStream base64EncoderStream = new BASE64EncoderStream(null);

            byte[] EncryptedTextBytes = base64EncoderStream.encode(ciphertextBytes);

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
        byte[] DecryptedText = null;
        String DecryptText = null;

        Key key = new SecretKeySpec(ShopApp.SessionKey.getBytes(), "AES");

        try
        {
            Cipher decryptCipher = Cipher.getInstance("AES");

            BASE64DecoderStream base64DecoderStream = new BASE64DecoderStream(null);

            byte[] cleartext = base64DecoderStream.decode(Text.getBytes("UTF8"));

            decryptCipher.init(Cipher.DECRYPT_MODE, key);

            DecryptedText = decryptCipher.doFinal(cleartext);

            DecryptText = new String(DecryptedText, "UTF8");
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
