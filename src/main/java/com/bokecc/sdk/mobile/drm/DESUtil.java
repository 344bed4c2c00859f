/*
 * Holds named key strings as enum constants; each constant stores its key and returns it through
 * value().
 */
package com.bokecc.sdk.mobile.drm;

class DESUtil {

    // DES加密工具的密钥储存器织，用于储存密钥枚举项
    public enum KEY_STORE {

        // 文件加密密钥
        FILE_CRYPT_KEY("CHANGEME");

        String key;

        private KEY_STORE(String key) {
            this.key = key;
        }

        public String value() {
            return key;
        }
    }

}
