/*
 * Computes MD5 digests of strings and files as uppercase hex through HexUtil.
 */
package com.bokecc.sdk.mobile.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String input) {
        return hash(input, "MD5");
    }

    public static String fileMd5(File file) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The file is read in 1024-byte chunks so its size does not bound memory use; any
            // failure is logged and an empty string returned.
            try (FileInputStream is = new FileInputStream(file)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    md.update(buf, 0, len);
                }
            }
            byte[] digest = md.digest();
            return HexUtil.toHexString(digest);
        } catch (Exception e) {
            Log.e("Md5 Error", e.getMessage());
        }
        return "";
    }

    private static String hash(String input, String algorithm) {
        String result = null;
        try {
            MessageDigest sha = MessageDigest.getInstance(algorithm);
            // getBytes uses the platform default charset, and an unknown algorithm leaves the
            // result null.
            result = HexUtil.toHexString(sha.digest(input.getBytes()));
        } catch (NoSuchAlgorithmException e) {
        }

        return result;
    }
}
