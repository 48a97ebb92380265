/*
 * Encrypts and decrypts strings with AES in CBC mode under one static key, exchanging ciphertext
 * as Base64 text. Each call builds a fresh Cipher and takes its IV from getIV.
 */
package cn.lorlemex.netapi.utils;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {
    private static String encryptKey = "AES_KEY_PLACEHOLDER_0123456789AB";

    private static AlgorithmParameterSpec getIV() {
        // The first 16 characters give the 16-byte IV that CBC needs, as long as they are
        // single-byte characters.
        String iv = encryptKey.substring(0, 16); // IV取key的前16个字节
        AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        return ivParameterSpec;
    }

    public static String encrypt(String encryptString) {
        try {
            // 创建密码器
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // The key's byte length must be 16, 24 or 32 for AES; any other length makes init
            // throw, which ends in the empty-string return.
            SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "AES");

            cipher.init(Cipher.ENCRYPT_MODE, key, getIV());
            byte[] encrypted = cipher.doFinal(encryptString.getBytes("UTF-8"));// 加密
            // Base64.DEFAULT inserts line breaks into long output; decrypt's DEFAULT decode skips
            // them.
            String base64 = new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");

            return base64;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public static String decrypt(String decryptString) {
        try {
            // 创建密码器
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, key, getIV());
            byte[] decryptBase64 = Base64.decode(decryptString, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(decryptBase64);//解密
            String result = new String(decrypted);

            return result;

        } catch (Exception e) {
            e.printStackTrace();
            // A wrong key, corrupt Base64 or bad padding all end here, so callers get an empty
            // string instead of an exception.
            return "";
        }
    }
}
