// Stand-in for Facebook Conceal (com.facebook.crypto.exception.KeyChainException): the key could not be
// read or made.
package com.facebook.crypto.exception;

public class KeyChainException extends Exception {

    public KeyChainException(String message, Throwable cause) {
        super(message, cause);
    }
}
