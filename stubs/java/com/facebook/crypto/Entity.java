// Stand-in for Facebook Conceal (com.facebook.crypto.Entity): names what is encrypted; its UTF-8 bytes
// are bound to the ciphertext.
package com.facebook.crypto;

import java.nio.charset.Charset;

public class Entity {

    private final String name;

    public Entity(String name) {
        this.name = name;
    }

    byte[] getBytes() {
        return name.getBytes(Charset.forName("UTF-8"));
    }
}
