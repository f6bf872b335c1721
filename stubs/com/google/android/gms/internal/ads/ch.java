// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

/** A request: its method (0 = GET) and its URL. */
public class ch {
    private final int method;
    private final String url;

    public ch(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public int a() {
        return method;
    }

    public String v() {
        return url;
    }
}
