// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The SDK's background executor. */
public class zl0 {
    public static final zl0 a = new zl0(Executors.newCachedThreadPool());

    private final ExecutorService pool;

    public zl0(ExecutorService pool) {
        this.pool = pool;
    }

    public Future<?> g(Runnable runnable) {
        return pool.submit(runnable);
    }
}
