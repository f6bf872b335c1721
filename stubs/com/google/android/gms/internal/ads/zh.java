// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

import java.io.File;

/** The disk cache: a folder of at most the given number of bytes. */
public class zh {
    private final File root;

    public zh(File root, int maxBytes) {
        this.root = root;
    }

    /** Makes the cache folder. */
    public void a() {
        root.mkdirs();
    }
}
