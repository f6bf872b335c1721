// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

/** The file-naming policy handed to ud3. */
public class td3 {
    private static final td3 instance = new td3();

    public static td3 a() {
        return instance;
    }
}
