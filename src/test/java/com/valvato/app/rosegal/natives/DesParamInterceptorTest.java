/*
 * Checks DesParamInterceptor's requests and responses against a separate DES/CBC/PKCS5Padding
 * cipher built from the SHOP_DES_KEY and SHOP_DES_IV environment variables. Only requests to the
 * user and cart APIs are encrypted. Within a body, only m_param's value is encrypted, and the pair
 * is moved to the end. Responses are Base64 text that decrypts to the plain JSON.
 */
package com.valvato.app.rosegal.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvato.app.rosegal.config.UrlConfig;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DesParamInterceptorTest {

    /** DES/CBC with the key and IV the build gives the native stand-in. */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // Both variables must be set, since getenv returns null otherwise; DES needs an 8-byte key
        // and CBC an 8-byte IV.
        cipher.init(mode, new SecretKeySpec(System.getenv("SHOP_DES_KEY").getBytes(StandardCharsets.US_ASCII), "DES"),
                new IvParameterSpec(System.getenv("SHOP_DES_IV").getBytes(StandardCharsets.US_ASCII)));
        return cipher;
    }

    @Test
    public void encryptsOnlyMParamOfTheUserAndCartApisWithTheNativeKey() throws Exception {
        DesParamInterceptor interceptor = new DesParamInterceptor();
        assertTrue(interceptor.shouldEncrypt(UrlConfig.userApiUrl));
        assertTrue(interceptor.shouldEncrypt(UrlConfig.cartApiUrl));
        assertFalse(interceptor.shouldEncrypt(UrlConfig.commonApiUrl));
        assertFalse(interceptor.shouldEncrypt(UrlConfig.userUrl));

        String json = "{\"email\":\"a@b.c\"}";
        // m_param sits in the middle of this input.
        String body = interceptor.encrypt("m_action=login&m_param=" + json + "&app=1");

        // Expected result: the other pairs keep their order and m_param comes last, carrying the
        // encrypted value.
        String prefix = "m_action=login&app=1&m_param=";
        assertTrue(body, body.startsWith(prefix));
        // The value must be plain Base64 with no URL escaping or line breaks, because the basic
        // decoder rejects both.
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(body.substring(prefix.length())));
        assertEquals(json, new String(plain, StandardCharsets.UTF_8));
        // A body without m_param comes back unchanged.
        assertEquals("m_action=cart_list&app=1", interceptor.encrypt("m_action=cart_list&app=1"));
    }

    @Test
    public void decryptsAResponseEncryptedWithTheNativeKey() throws Exception {
        String response = "{\"_resultcode\":200}";
        // Encrypts on the test side with the same steps decrypt must undo: UTF-8 bytes, then DES,
        // then Base64.
        String encrypted = Base64.getEncoder().encodeToString(
                cipher(Cipher.ENCRYPT_MODE).doFinal(response.getBytes(StandardCharsets.UTF_8)));
        assertEquals(response, new DesParamInterceptor().decrypt(encrypted));
    }
}
