/*
 * Computes lowercase hex MD5 digests of strings, files and streams. The instance methods feed
 * input through md5OfStream in 1024-byte chunks and return null on any failure. The static md5
 * hashes a string in one call and returns "" if MD5 is unavailable. Both hex encoders turn each
 * byte into two characters from identical tables.
 */
package com.bokecc.basic.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5
 */
public class Md5Util {

    private static Md5Util instance = null;

    private static final char HEX_DIGITS[] = "0123456789abcdef".toCharArray();

    private char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private Md5Util() {
    }

    /**
     * Builds a new instance on every call; nothing is cached or shared between callers.
     */
    public static Md5Util getInstance() {
        try {
            instance = new Md5Util();
        } catch (Exception e) {
            return null;
        }
        return instance;
    }

    public String md5OfString(String s) {
        String md5Str = null;
        try {
            // String.getBytes uses the platform default charset, so the digest of non-ASCII text
            // depends on it.
            InputStream inputStream = new ByteArrayInputStream(s.getBytes());
            md5Str = md5OfStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    public String md5OfFile(String updateFile) {
        String md5Str;
        try {
            // Any failure opening or reading the file, such as a missing path, yields null.
            InputStream inputStream = new FileInputStream(updateFile);
            md5Str = md5OfStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            md5Str = null;
            e.printStackTrace();
        }
        return md5Str;
    }

    private String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; ++i) {
            // Masking before the shift stops sign extension. Byte 0xAB is -85: (b & 0xf0) >>> 4
            // gives 10 ('a') and b & 0x0f gives 11 ('b'), so the output is "ab".
            sb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    public String md5OfStream(InputStream inputStream) {
        String md5Str = null;
        int numRead = 0;
        MessageDigest md5Digest;
        BufferedInputStream bufferedInputStream = null;
        byte[] buffer = new byte[1024];
        try {
            md5Digest = MessageDigest.getInstance("MD5");
            bufferedInputStream = new BufferedInputStream(inputStream);
            // Loops until read reports end of stream. Each chunk updates the digest with only the
            // bytes actually read, so a short final chunk adds no stale buffer bytes.
            while ((numRead = bufferedInputStream.read(buffer)) > 0) {
                md5Digest.update(buffer, 0, numRead);
            }
            // Closing the buffered wrapper also closes the stream passed in.
            bufferedInputStream.close();
            // The 16-byte MD5 digest becomes a 32-character hex string.
            md5Str = toHexString(md5Digest.digest());
        } catch (Exception e) {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * 将字节数组转换成16进制字符串
     *
     * @param bytes 即将转换的数据
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Byte i fills positions 2i and 2i+1, high nibble first, so the output is exactly
            // twice the input length.
            chars[i * 2] = HEX_DIGITS[(bytes[i] & 0xf0) >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            return bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, and then callers get an empty string rather than
        // null.
        return "";
    }

}
