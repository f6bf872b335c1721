/*
 * Extends rh so that a(request) first offers some requests to h70 and otherwise defers to the
 * superclass. That path is taken only when the request's a() returns 0, its v() string matches the
 * pattern configured under qy.x4, and GmsUtils.isAvailable accepts 13400000 for the context.
 * newRequestQueue puts an instance into an fh with a zh over an admob_volley cache directory and
 * calls d() before returning it.
 */
package network;

import android.content.Context;

import com.google.android.gms.internal.ads.ch;
import com.google.android.gms.internal.ads.ei;
import com.google.android.gms.internal.ads.fh;
import com.google.android.gms.internal.ads.h70;
import com.google.android.gms.internal.ads.lh;
import com.google.android.gms.internal.ads.qh;
import com.google.android.gms.internal.ads.qy;
import com.google.android.gms.internal.ads.rh;
import com.google.android.gms.internal.ads.td3;
import com.google.android.gms.internal.ads.ud3;
import com.google.android.gms.internal.ads.yg;
import com.google.android.gms.internal.ads.zh;

import java.io.File;
import java.util.regex.Pattern;

import config.ClientServices;
import config.Settings;
import gms.GmsUtils;

public final class GmsAssetNetwork extends rh {
    private final Context context;

    private GmsAssetNetwork(Context context, qh stack) {
        super(stack);
        this.context = context;
    }

    public static fh newRequestQueue(Context context) {
        GmsAssetNetwork rawNetwork = new GmsAssetNetwork(context, new ei(null, null));
        File cacheDir = new File(ud3.a(td3.a(), context.getCacheDir(), "admob_volley"));
        // The queue gets this network, a zh over the cache directory with 20971520, and the count
        // 4; d() runs before the queue is handed out.
        fh requestQueue = new fh(new zh(cacheDir, 20971520), rawNetwork, 4);
        requestQueue.d();
        return requestQueue;
    }

    /**
     * Requests whose URL matches the configured pattern are first tried through Google Play services.
     */
    @Override
    public final yg a(ch volleyRequest) throws lh {
        // Pattern.matches needs the whole v() string to match, not just a substring.
        if (volleyRequest.a() == 0 && Pattern.matches((String) Settings.get().a(qy.x4), volleyRequest.v())) {
            ClientServices.getUtils();
            if (GmsUtils.isAvailable(context, 13400000)) {
                yg gmscoreResp = new h70(context).a(volleyRequest);
                // A null result is only logged, and control falls through to super.a.
                if (gmscoreResp == null) {
                    Log.info("Failed to get gmscore asset response: " + volleyRequest.v());
                } else {
                    Log.info("Got gmscore asset response: " + volleyRequest.v());
                    return gmscoreResp;
                }
            }
        }
        return super.a(volleyRequest);
    }
}
