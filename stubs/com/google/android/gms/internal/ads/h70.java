// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

import android.content.Context;

/** The Play services asset store; there is none here, so it has no response for any request. */
public class h70 {

    public h70(Context context) {
    }

    public yg a(ch request) {
        return null;
    }
}
