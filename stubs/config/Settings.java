// A plain stand-in for the ad SDK's settings, which no registry serves: every flag has its default.
package config;

import com.google.android.gms.internal.ads.qy;

/** Reads setting flags. */
public class Settings {
    private static final Settings instance = new Settings();

    public static Settings get() {
        return instance;
    }

    public Object a(qy flag) {
        return flag.b;
    }
}
