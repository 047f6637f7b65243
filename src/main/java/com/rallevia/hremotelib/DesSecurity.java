/*
 * Triple-DES (DESede) helpers in ECB mode with PKCS5 padding, sharing one static key. The key
 * comes from native code through getKeyCode, which must run before Decrypt or encryptMode; while
 * keyBytes is null the key spec cannot be built and both methods return null. Every crypto failure
 * is printed and turned into a null result rather than thrown.
 */
package com.rallevia.hremotelib;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES(DESede)加解密<br>
 * <br>
 */
public class DesSecurity {
    /**
     * Raw key material for DESedeKeySpec, which uses its first 24 bytes.
     */
    public static byte[] keyBytes = null;

    public static byte[] Decrypt(byte[] src) {

        return decryptMode(src);

    }

    /**
     * 解密模式。 <br>
     * ECB для TripleDES с PKCS5Padding.
     *
     * @param src 输入密文字节数组
     * @return 返回解密后的信息字节数组，失败时返回 null <br>
     */
    public static byte[] decryptMode(byte[] src) {

        try {
            // 生成密钥
            SecretKey deskey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(keyBytes));
            // 得到加密对象Cipher
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            // 解密
            cipher.init(Cipher.DECRYPT_MODE, deskey);
            return cipher.doFinal(src);
        } catch (java.security.NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (javax.crypto.NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }

    public static void getKeyCode() {

        // Fetches the key only once; later calls keep the cached bytes.
        if (keyBytes == null) {
            RemoteLibJni remoteLibJni = new RemoteLibJni();
            keyBytes = remoteLibJni.get3DesSecurityKey();
        }

    }

    /**
     * 加密
     *
     * @param src 字节数组
     * @return 字节数组 <br>
     */
    public byte[] Encrypt(byte[] src) {
        return encryptMode(src);
    }

    // 转换成十六进制字符串
    public String byte2Hex(byte[] bytes) {
        String hex = "";
        String byteHex = "";
        // Each byte becomes two uppercase hex digits joined by colons, so {0x0A, (byte) 0xFF}
        // gives "0A:FF" and an empty array gives "".
        for (int n = 0; n < bytes.length; n++) {
            // Masking with 0xFF avoids the sign extension that would turn a negative byte into
            // eight hex digits.
            byteHex = (Integer.toHexString(bytes[n] & 0xFF));
            if (byteHex.length() == 1) {
                hex = hex + "0" + byteHex;
            } else {
                hex = hex + byteHex;
            }

            if (n < bytes.length - 1)
                hex = hex + ":";
        }
        return hex.toUpperCase();
    }

    /**
     * 加密模式。返回一个 byte 数组对象;
     *
     * @param src 字节数组
     * @return 返回加密后的信息字节数组，失败时返回 null <br>
     */

    public byte[] encryptMode(byte[] src) {

        try {

            // 生成密钥

            SecretKey deskey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(keyBytes));

            // 加密

            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, deskey);

            // With PKCS5 padding always added, output length is the input rounded up to the next
            // multiple of 8 bytes: 10 bytes encrypt to 16, and 16 bytes to 24.
            return cipher.doFinal(src);

        } catch (java.security.NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (javax.crypto.NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }

}
