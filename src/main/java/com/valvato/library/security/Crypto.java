/*
 * Pluggable encryption contract used by the HTTP layer. isEnabled decides whether OkHttpModel
 * installs the body-encrypting interceptor, and shouldEncrypt picks requests by their full URL
 * string. encrypt turns the request JSON text into the text sent as UTF-8. The same object is also
 * passed to each ParsedResponseCallback through setCrypto.
 */
package com.valvato.library.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface Crypto {

    boolean isEnabled();

    boolean shouldEncrypt(String url);

    /**
     * 加密
     */
    String encrypt(String json) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    /**
     * 解密
     */
    String decrypt(String json) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
