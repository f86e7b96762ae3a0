package com.pelvetor.bookshop.crypto;

import app.cloud.CodeKey;

/**
 * Decrypts a bookstore response value with the app key (see CodeKey).
 */
public class ResponseDecryptor extends CodeKey {

    public ResponseDecryptor(String key) {
        super(key);
    }
}
