// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

import java.io.File;

/** Path helper. */
public class ud3 {

    /** The path of name in dir. */
    public static String a(td3 policy, File dir, String name) {
        return new File(dir, name).getPath();
    }
}
