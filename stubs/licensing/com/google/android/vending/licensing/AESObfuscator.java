// Stand-in for the Play licensing library, which no registry here serves: only the members the app calls.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
