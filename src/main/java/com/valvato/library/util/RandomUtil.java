/*
 * Draws each of 8 characters uniformly from the 62 in CHARS with SecureRandom.nextInt, which gives
 * 62^8 (about 2.2e14) possible strings.
 */
package com.valvato.library.util;

import java.security.SecureRandom;

public final class RandomUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private RandomUtil() {
    }

    /** Eight random letters and digits. */
    public static String randomPassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            password.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return password.toString();
    }
}
