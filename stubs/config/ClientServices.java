// A plain stand-in for the ad SDK's client services, which no registry serves.
package config;

import gms.GmsUtils;

/** Hands out the shared service helpers. */
public class ClientServices {
    private static final GmsUtils utils = new GmsUtils();

    public static GmsUtils getUtils() {
        return utils;
    }
}
