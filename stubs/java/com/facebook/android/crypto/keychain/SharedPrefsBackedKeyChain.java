// Stand-in for Facebook Conceal (com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain): keeps
// a random 256-bit AES key, made on first use, Base64-encoded in the app's SharedPreferences.
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.exception.KeyChainException;

import java.security.SecureRandom;

/**
 * Hands back a 32-byte cipher key, read as Base64 from the private preferences file "crypto" or,
 * on the first call, drawn from SecureRandom and committed there; synchronized, so calls on one
 * instance share one key.
 */
public class SharedPrefsBackedKeyChain {

    private static final String PREFS = "crypto";
    private static final String CIPHER_KEY = "cipher_key";
    private static final int KEY_LENGTH = 32;

    private final SharedPreferences prefs;

    public SharedPrefsBackedKeyChain(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized byte[] getCipherKey() throws KeyChainException {
        String stored = prefs.getString(CIPHER_KEY, null);
        if (stored != null) {
            byte[] key;
            try {
                key = Base64.decode(stored, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                throw new KeyChainException("stored cipher key is not Base64", e);
            }
            if (key.length != KEY_LENGTH) {
                throw new KeyChainException("stored cipher key has the wrong length", null);
            }
            return key;
        }
        byte[] key = new byte[KEY_LENGTH];
        new SecureRandom().nextBytes(key);
        if (!prefs.edit().putString(CIPHER_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit()) {
            throw new KeyChainException("could not save the cipher key", null);
        }
        return key;
    }
}
