/*
 * Stand-in for AppGallery Connect core's client token.
 */
package com.huawei.agconnect.core.service.auth;

public class Token {

    private final String tokenString;

    public Token(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
