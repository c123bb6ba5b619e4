package com.valvato.library.security;

/**
 * getToken is the only member, so implementers supply just the token string.
 */
public interface TokenProvider {
    /**
     * 获取 TOKEN
     * @return Token
     */
    String getToken();
}
