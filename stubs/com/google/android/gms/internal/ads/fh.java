// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

/** The request queue over a cache and a network, with a pool of the given size. */
public class fh {
    private final zh cache;

    public fh(zh cache, rh network, int threadPoolSize) {
        this.cache = cache;
    }

    /** Starts the queue: its cache is made ready. */
    public void d() {
        cache.a();
    }
}
