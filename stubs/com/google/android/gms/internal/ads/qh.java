// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

import java.io.IOException;

/** The stack that performs a request over HTTP. */
public abstract class qh {
    public abstract yg a(ch request) throws IOException;
}
