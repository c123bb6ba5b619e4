/*
 * Implements the Crypto hooks by DES-CBC encrypting the value of the m_param parameter in a
 * request string, and by Base64-decoding then decrypting whole response strings. The key and IV
 * are read once, at construction, from the native EncryptionAndDecryption methods, and every call
 * reuses them. shouldEncrypt gates requests by exact URL match against a fixed list. encrypt then
 * rewrites the parameter string, and decrypt expects a Base64 body with no line wraps.
 */
package com.valvato.app.rosegal.natives;

import android.util.Base64;

import com.c.log.Logger;
import com.valvato.app.rosegal.config.UrlConfig;
import com.valvato.library.security.Crypto;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesParamInterceptor  implements Crypto {
    /**
     * The marker includes the leading '&', so a value at the very start of the string, with no '&'
     * before it, is not found.
     */
    private final String paramKey;
    /**
     * Cached so encrypt can step past the marker to the first character of the value.
     */
    private final int paramKeyLength;
    private final String desKey;
    private final String desIv;
    /**
     * Whole URLs that shouldEncrypt compares against request URLs.
     */
    private final ArrayList<String> allowedKeys;

    public DesParamInterceptor(){
        this.paramKey ="&m_param=";
        this.paramKeyLength =paramKey.length();
        // Fetched once through the native library; both ciphers turn these strings into key and IV
        // bytes with getBytes() in the platform default charset.
        desKey = EncryptionAndDecryption.getRoseWholesaleDESApiKey();
        desIv =EncryptionAndDecryption.getRoseWholesaleDESApiVI();
        allowedKeys = new ArrayList<String>();
        allowedKeys.add(UrlConfig.userApiUrl);
        allowedKeys.add(UrlConfig.cartApiUrl);
    }

    @Override
    public boolean shouldEncrypt(String url) {
        boolean result =false;
        if(allowedKeys == null) { result = true; } // allow all requests
        if(allowedKeys !=null) {
            for( String allowedKey : allowedKeys ) {
                // This is whole-string equality, so a URL with extra path or query text after an
                // allowed entry is not matched.
                if( allowedKey.equals(url)) { result = true; break; }
            }
        }
        return result;
    }

    @Override
    public boolean isEnabled() {
        return  true;
    }

    @Override
    public String encrypt(String json) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Strings without the marker are returned unchanged.
        if( json.contains( paramKey )) {
            Logger.verbose("EncodeJsonInterceptor>>>>>>json length="+json.length());
            int startIndex =  json.indexOf(paramKey);
            int endIndex = json.length();
            // The search starts one past the marker's own '&' so that it finds the next parameter
            // boundary; in "a=1&m_param=xy&b=2", startIndex is 3 and nextIndex is 14, so the value
            // is "xy".
            int nextIndex = json.indexOf("&", startIndex + 1);
            Logger.verbose("startIndex:" + startIndex + ",endIndex:" + endIndex + ",nextIndex:" + nextIndex);
            // With no later '&', the value runs to the end of the string.
            if( nextIndex != -1) {
                endIndex = nextIndex;
            }
            Logger.verbose("startIndex:" + startIndex + ",endIndex:" + endIndex + ",nextIndex:" + nextIndex);
            String p3Str = json.substring(startIndex+ paramKeyLength, endIndex);
            Logger.verbose("EncodeJsonInterceptor>>>>>>p[1] length="+p3Str.length());
            String paramVale =desEncrypt(p3Str);
            Logger.verbose("EncodeJsonInterceptor>>>>>>paramValue="+paramVale);
            StringBuilder sb = new StringBuilder(json);
            // Deleting the marker-plus-value span and appending the marker with the ciphertext
            // moves the parameter last; the example becomes "a=1&b=2&m_param=" followed by the
            // Base64 text.
            sb.delete(startIndex, endIndex);
            Logger.verbose("EncodeJsonInterceptor>>>>>>sb="+sb);
            sb.append(paramKey).append(paramVale);
            json = sb.toString();
            Logger.verbose("EncodeJsonInterceptor>>>>>>sb="+sb);
        }


        return json;
    }

    @Override
    public String decrypt(String json) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return desDecrypt(json);
    }

    private String desEncrypt(String json) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The IV is the raw bytes of the native string; CBC init throws if it is not one 8-byte
        // DES block.
        IvParameterSpec iv = new IvParameterSpec( desIv.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec( desKey.getBytes(),"DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(json.getBytes());
        // NO_WRAP keeps the Base64 on a single line so it can sit inside the parameter string.
        String serialization = new String(Base64.encode(encrypted,Base64.NO_WRAP),Charset.forName("UTF-8"));
        return serialization;
    }

    private String desDecrypt(String json) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Bad Base64 surfaces as an IllegalArgumentException from Base64.decode, which is not
        // among the declared exceptions.
        byte[] encrypted1 = Base64.decode(json,Base64.NO_WRAP);
        IvParameterSpec iv = new IvParameterSpec(desIv.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(desKey.getBytes(),"DES");
        Cipher cipher = null;
        cipher = Cipher.getInstance("DES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        byte[] original = cipher.doFinal(encrypted1);
        // Plaintext bytes are read back with the platform default charset, the same charset
        // desEncrypt uses to turn text into bytes.
        String serialization = new String(original);
        return serialization;
    }
}
