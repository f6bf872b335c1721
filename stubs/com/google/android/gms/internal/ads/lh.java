// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

/** The error of a request that got no response. */
public class lh extends Exception {
    public lh(Throwable cause) {
        super(cause);
    }
}
