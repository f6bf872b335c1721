// A plain stand-in for Google Play services' availability helper, which no registry serves.
package gms;

import android.content.Context;
import android.content.pm.PackageManager;

/** Tells whether Play services are installed. */
public class GmsUtils {

    /** True when com.google.android.gms is installed at the given version or newer. */
    public static boolean isAvailable(Context context, int version) {
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).getLongVersionCode() >= version;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
