package cn.lorlemex.watch.util;

import cn.lorlemex.netapi.utils.AESCrypt;

/**
 * Encrypts the account data kept in the preferences, with the same AES as the network layer. A
 * value that cannot be decrypted comes back as "".
 */
public class EncryptUtils {

    public static String encrypt(String plain) {
        return AESCrypt.encrypt(plain);
    }

    public static String decrypt(String encrypted) {
        return AESCrypt.decrypt(encrypted);
    }
}
