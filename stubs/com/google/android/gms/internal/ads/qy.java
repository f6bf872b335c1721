// A plain stand-in for an internal class of Google's ad SDK, which no registry serves; only the
// members that network/ calls, doing their work in the plainest way.
package com.google.android.gms.internal.ads;

/** A setting flag with its default value; x4 is the pattern of URLs served as Play services assets. */
public class qy {
    public static final qy x4 = new qy("^https?://[^/]+/gmsg_assets/.+");

    public final Object b;

    public qy(Object defaultValue) {
        b = defaultValue;
    }
}
