// Stand-in for Facebook Conceal (com.facebook.crypto.util.SystemNativeCryptoLibrary): the real one
// loads Conceal's native code; the JDK cipher the Crypto stand-in uses needs none, so this is empty.
package com.facebook.crypto.util;

public class SystemNativeCryptoLibrary {
}
