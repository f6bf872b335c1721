// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

/** A response: the status code and the body. */
public class yg {
    public final int a;
    public final byte[] b;

    public yg(int statusCode, byte[] data) {
        a = statusCode;
        b = data;
    }
}
