/*
 * Tests GmsAssetNetwork and DeferredTask under Robolectric, with a local HttpServer that records
 * each requested path and answers 200 with "body of " plus the path. Requests go through an
 * instance built by reflection from its non-public constructor. The Ads log tag shows whether a
 * Play Services fetch was tried for a URL, and installing a com.google.android.gms package with a
 * chosen version code decides whether that attempt is made. Every request still reaches the local
 * server.
 */
package network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.internal.ads.ch;
import com.google.android.gms.internal.ads.ei;
import com.google.android.gms.internal.ads.qh;
import com.google.android.gms.internal.ads.yg;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Bound to port 0 on loopback in setUp, so each test gets a fresh server on a free port.
     */
    private HttpServer server;
    /**
     * Paths in the order the server received them.
     */
    private final List<String> served = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each path gets 200 and a body naming it, so a test can tell which request produced a
        // response.
        server.createContext("/", exchange -> {
            served.add(exchange.getRequestURI().getPath());
            byte[] body = ("body of " + exchange.getRequestURI().getPath()).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for exchanges in progress.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The network as newRequestQueue builds it, over the plain HTTP stack. */
    private GmsAssetNetwork network() throws Exception {
        // The constructor is not public, so it is opened by reflection; both arguments of the ei
        // are null.
        Constructor<GmsAssetNetwork> c = GmsAssetNetwork.class.getDeclaredConstructor(Context.class, qh.class);
        c.setAccessible(true);
        return c.newInstance(context, new ei(null, null));
    }

    private boolean triedPlayServices(String url) {
        // Matches only the failure line for exactly this URL, so each URL's attempt is checked on
        // its own.
        return ShadowLog.getLogsForTag("Ads").stream()
                .anyMatch(l -> l.msg.equals("Failed to get gmscore asset response: " + url));
    }

    @Test
    public void newRequestQueueStartsWithItsCacheInAdmobVolley() {
        File cache = new File(context.getCacheDir(), "admob_volley");
        // The cache directory must not exist yet, so the later check shows that newRequestQueue
        // created it.
        assertTrue(!cache.exists());

        GmsAssetNetwork.newRequestQueue(context);

        assertTrue(cache.isDirectory());
    }

    @Test
    public void assetRequestsTryPlayServicesFirstThenFallBackToTheNetwork() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Version 13400000 is accepted here, while the next test shows that 13399999, one less, is
        // not.
        gms.setLongVersionCode(13400000);
        shadowOf(context.getPackageManager()).installPackage(gms);
        GmsAssetNetwork network = network();

        String asset = url("/gmsg_assets/a.png");
        // Only the asset path with first argument 0 tries Play Services; the page with 0 and the
        // asset with 1 go straight to the server.
        yg response = network.a(new ch(0, asset));
        assertEquals(200, response.a);
        // Field a holds the status and b the body, so after the Play Services attempt the bytes
        // still came from the local server.
        assertArrayEquals("body of /gmsg_assets/a.png".getBytes(), response.b);
        assertTrue(triedPlayServices(asset));

        String other = url("/page");
        assertEquals(200, network.a(new ch(0, other)).a);
        assertTrue(!triedPlayServices(other));
        String post = url("/gmsg_assets/b.png");
        assertEquals(200, network.a(new ch(1, post)).a);
        assertTrue(!triedPlayServices(post));
        // Each of the three requests reached the server once, in this order.
        assertEquals(List.of("/gmsg_assets/a.png", "/page", "/gmsg_assets/b.png"), served);
    }

    @Test
    public void assetRequestsSkipPlayServicesWhenTooOldOrMissing() throws Exception {
        String asset = url("/gmsg_assets/a.png");
        // With no Play Services package installed, no attempt is logged.
        assertEquals(200, network().a(new ch(0, asset)).a);
        assertTrue(!triedPlayServices(asset));

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.setLongVersionCode(13399999);
        shadowOf(context.getPackageManager()).installPackage(gms);
        // One version below the value accepted in the previous test, so there is still no attempt.
        assertEquals(200, network().a(new ch(0, asset)).a);
        assertTrue(!triedPlayServices(asset));
    }

    @Test
    public void executeRunsTheWorkOnAPoolThreadRecordedAsWorker() throws Exception {
        // A one-element array lets the anonymous class record the thread, because a captured local
        // must be effectively final.
        Thread[] ran = new Thread[1];
        DeferredTask task = new DeferredTask() {
            @Override
            public void doWork() {
                ran[0] = Thread.currentThread();
            }
        };

        Future<?> future = task.execute();
        // get blocks until doWork has finished, so ran[0] is set before it is read.
        future.get();

        assertTrue(future.isDone());
        assertNotEquals(Thread.currentThread(), ran[0]);
        java.lang.reflect.Field worker = DeferredTask.class.getDeclaredField("worker");
        worker.setAccessible(true);
        // The private worker field must hold the same thread that ran doWork.
        assertEquals(ran[0], worker.get(task));
    }
}
