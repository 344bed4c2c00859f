/*
 * Converts bytes to an uppercase hexadecimal string, two characters per byte, or null for null
 * input.
 */
package com.bokecc.sdk.mobile.util;

class HexUtil {

    public static String toHexString(byte[] input) {
        if (input == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (byte b : input) {
            // Masking with 0xFF reads the byte as unsigned, so -1 gives "ff" and not a
            // sign-extended value; single digits get a leading zero.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                result.append("0" + hex);
            }
            else {
                result.append(hex);
            }

        }
        return result.toString().toUpperCase();
    }

}
