/*
 * Encrypts and decrypts bytes and strings with AES under one fixed key built from PASSWORD, with
 * wrappers that convert input and output between byte arrays, ISO-8859-1 strings and Base64 text.
 * Every encrypt variant goes through encryptByte2Byte and every decrypt variant through
 * decryptByte2Byte. Each of these builds a fresh key and Cipher per call and returns null when any
 * step throws. Ciphertext must come back through the matching decoder: ISO-8859-1 string output
 * goes to decryptString2Byte, and Base64 output goes to the Base642 methods.
 */
package com.valnerio.helpdesk.utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密安全工具类
 */
public class AesUtils {
    private static final String ALGORITHM = "AES";

    /**
     * 填充方式：AES加密，工作模式：ECB，ISO10126填充
     */
    private static final String ALGORITHM_STR = "AES/ECB/ISO10126Padding";

    private static final String PASSWORD = "YOUR_AES_KEY_16B";

    /**
     * 根据字符串生成密钥
     *
     * @return AES key
     * @throws UnsupportedEncodingException
     */
    private static SecretKeySpec createKey() throws UnsupportedEncodingException {
        SecretKeySpec key;

        byte[] data;

        // The key is the raw UTF-8 bytes of PASSWORD, with no hashing. AES accepts it only if that
        // count is 16, 24 or 32 bytes; any other length makes cipher.init throw, and the callers
        // then return null.
        data = PASSWORD.getBytes("UTF-8");
        key = new SecretKeySpec(data, ALGORITHM);
        return key;
    }

    /**
     * 加密方法：Byte2Byte
     *
     * @param data 源数据
     * @return 返回加密后byte数据
     */
    public static byte[] encryptByte2Byte(byte[] data) {
        byte[] secData = null;

        try {
            SecretKeySpec key = createKey();

            // ISO10126 padding always adds at least one byte, so ciphertext length is the input
            // rounded up to the next multiple of 16: 10 bytes give 16, and 16 bytes give 32. The
            // pad bytes before the last one are random, so the final block can differ between runs
            // for the same input.
            Cipher cipher = Cipher.getInstance(ALGORITHM_STR);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            secData = cipher.doFinal(data);
        } catch (Exception e) {
            // Every exception here, whether from key setup, cipher lookup or doFinal, is printed
            // and reaches the caller only as a null result.
            e.printStackTrace();
            secData = null;
        }
        return secData;
    }

    /**
     * 加密方法：Byte2String
     *
     * @param data 源数据
     * @return 返回加密后String数据
     */
    public static String encryptByte2String(byte[] data) {
        byte[] secData = encryptByte2Byte(data);
        // ISO-8859-1 maps each byte 0 to 255 to exactly one char, so decryptString2Byte can
        // recover the exact ciphertext bytes from this string.
        String secStr = new String(secData, StandardCharsets.ISO_8859_1);
        return secStr;
    }

    /**
     * 加密方法：Byte2Base64
     *
     * @param data 源数据
     * @return 返回加密后Base64数据
     */
    public static String encryptByte2Base64(byte[] data) {
        byte[] secData = encryptByte2Byte(data);
        // Base64.DEFAULT inserts line breaks into long output; the decode methods use the same
        // flag and accept them.
        String secStr = new String(Base64.encode(secData, Base64.DEFAULT));
        return secStr;
    }

    /**
     * 加密方法：String2Byte
     *
     * @param dataStr 源数据
     * @return 返回加密后byte数据
     */
    public static byte[] encryptString2Byte(String dataStr) {
        byte[] data = null;

        try {
            data = dataStr.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptByte2Byte(data);
    }

    /**
     * 加密方法：String2String
     *
     * @param dataStr 源数据
     * @return 返回加密后String数据
     */
    public static String encryptString2String(String dataStr) {
        byte[] data = null;

        try {
            data = dataStr.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] secData = encryptByte2Byte(data);
        String secStr = new String(secData, StandardCharsets.ISO_8859_1);
        return secStr;
    }

    /**
     * 加密方法：String2Base64
     *
     * @param dataStr 源数据
     * @return 返回加密后Base64数据
     */
    public static String encryptString2Base64(String dataStr) {
        byte[] data = null;

        try {
            data = dataStr.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] secData = encryptByte2Byte(data);
        String secStr = new String(Base64.encode(secData, Base64.DEFAULT));
        return secStr;
    }

    /**
     * 解密数据：Byte2Byte
     *
     * @param data 待解密数据
     * @return 返回解密后byte数据
     */
    public static byte[] decryptByte2Byte(byte[] data) {
        byte[] secData = null;

        try {
            SecretKeySpec key = createKey();

            Cipher cipher = Cipher.getInstance(ALGORITHM_STR);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // doFinal removes the padding. A wrong key, or input whose length is not a multiple of
            // 16, makes it throw, and the result is null.
            secData = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            secData = null;
        }
        return secData;
    }

    /**
     * 解密方法：String2Byte
     *
     * @param dataStr 待解密数据
     * @return 返回解密后byte数据
     */
    public static byte[] decryptString2Byte(String dataStr) {
        byte[] data = null;

        try {
            // Reverses the one-char-per-byte ISO-8859-1 mapping used by encryptString2String and
            // encryptByte2String to get the raw ciphertext back.
            data = dataStr.getBytes(StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptByte2Byte(data);
    }

    /**
     * 解密方法：Base642Byte
     *
     * @param dataStr 待解密数据
     * @return 返回解密后byte数据
     */
    public static byte[] decryptBase642Byte(String dataStr) {
        byte[] data = null;

        try {
            data = Base64.decode(dataStr, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptByte2Byte(data);
    }

    /**
     * 解密方法：Byte2String
     *
     * @param data 待解密数据
     * @return 返回解密后String数据
     */
    public static String decryptByte2String(byte[] data) {
        byte[] secData = decryptByte2Byte(data);
        // Decodes with the platform default charset, which on Android is UTF-8, matching how the
        // encryptString methods encode plaintext.
        String secStr = new String(secData);
        return secStr;
    }

    /**
     * 解密方法：Base642String
     *
     * @param dataStr 待解密数据
     * @return 返回解密后String数据
     */
    public static String decryptBase642String(String dataStr) {
        // Unlike decryptBase642Byte, the Base64 decode here is not wrapped in a try, so malformed
        // Base64 throws IllegalArgumentException to the caller instead of giving null.
        return decryptByte2String(Base64.decode(dataStr, Base64.DEFAULT));
    }

}
