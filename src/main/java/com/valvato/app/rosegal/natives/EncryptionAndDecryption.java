/*
 * Exposes the DES key and IV strings, which are supplied by native code in the EncAndDecJni
 * library.
 */
package com.valvato.app.rosegal.natives;

/**
 * 加密解密类
 */
public class EncryptionAndDecryption {
    static {
        System.loadLibrary("EncAndDecJni");
    }

    /**
     * DES密钥
     */
    public static native String getRoseWholesaleDESApiKey();

    /**
     * DES向量
     */
    public static native String getRoseWholesaleDESApiVI();
}
