/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the raw 20-byte digest; QiniuUploader uses
 * it to build resume record file names.
 */
package com.bokecc.upload.qiniu;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {

    public static byte[] sha1(String data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] uf8 = data.getBytes("utf-8");
        MessageDigest mDigest =  MessageDigest.getInstance("sha1");
        byte[] result = mDigest.digest(uf8);
        return result;
    }
    
}
