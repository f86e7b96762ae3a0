package com.pelvetor.bookshop.crypto;

import app.cloud.CodeKey;

/**
 * Encrypts a bookstore request value with the app key (see CodeKey).
 */
public class RequestEncryptor extends CodeKey {

    public RequestEncryptor(String key) {
        super(key);
    }
}
