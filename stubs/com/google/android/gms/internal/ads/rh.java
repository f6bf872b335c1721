// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

import java.io.IOException;

/** The network: performs a request through its stack. */
public class rh {
    private final qh stack;

    public rh(qh stack) {
        this.stack = stack;
    }

    public yg a(ch request) throws lh {
        try {
            return stack.a(request);
        } catch (IOException e) {
            throw new lh(e);
        }
    }
}
