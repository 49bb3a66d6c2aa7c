/*
 * Starts a loopback HTTP server with two paths: /ok answers 200 only after the test releases it,
 * and /fail always answers 500. The SDK base URL is pointed at this server through package
 * meta-data, and HttpUtils.postString is driven from a real activity. The first test holds the
 * answer back long enough to see the loading dialog. It then checks that the reply arrives on the
 * main thread, the dialog is gone, and the form carries the caller's fields without null ones plus
 * a device id and version code. The second test checks that a 500 answer and a refused connection
 * each give a readable error on the main thread.
 */
package com.lanlevio.topsdk.ui.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lanlevio.cc.samsung.Harness;
import com.lanlevio.topsdk.ui.okhttp.utils.TopHttpListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** HttpUtils.postString against a small server of its own. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private HttpServer server;
    /**
     * Opened by the first test once it has seen the loading dialog, and again in tearDown. That
     * way a request still parked in the /ok handler does not hold the server for the full
     * ten-second wait.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String body;
    /**
     * Each listener callback adds one entry of kind, thread and text, so one string comparison
     * checks the outcome and the thread together.
     */
    private final List<String> answers = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // Port 0 lets the system choose a free loopback port, which is read back to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", ex -> {
            body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            try {
                release.await(10, TimeUnit.SECONDS); // 答复等测试看过加载框再发
            } catch (InterruptedException ignored) {
            }
            send(ex, 200, "{\"code\":200}");
        });
        server.createContext("/fail", ex -> send(ex, 500, "boom"));
        server.start();
        setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    @Test
    public void formAndCommonParametersArriveAnswerOnMainThreadWithLoading() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("account", "玩家 a&b=c");
        form.put("phone", null);
        // The last argument asks for the loading dialog. The main looper is idled next so the
        // dialog is attached before it is looked up.
        HttpUtils.getInstance().postString(activity, "/ok", form, listener(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("loading dialog while waiting", Harness.dialog(activity, "mfloading"));
        assertTrue(answers.isEmpty());

        release.countDown();
        // The answer is produced off the main thread, so the test waits for it. It then idles the
        // main looper so anything still queued there runs before the dialog is checked again.
        Harness.waitFor("answer", () -> !answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ok main {\"code\":200}]", answers.toString());
        assertNull("loading dialog gone", Harness.dialog(activity, "mfloading"));

        Map<String, String> got = new HashMap<>();
        // The body is parsed as a URL-encoded form, splitting each pair only at its first '='. The
        // value 玩家 a&b=c therefore comes back whole only if its & and = were sent encoded.
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            got.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("玩家 a&b=c", got.get("account"));
        assertFalse("null values are not sent", got.containsKey("phone"));
        // The device id must be exactly 32 hex characters.
        assertTrue(got.get("deviceid"), got.get("deviceid").matches("[0-9a-fA-F]{32}"));
        assertEquals("11", got.get("versioncode"));
    }

    @Test
    public void serverErrorAndRefusedConnectionGiveReadableErrors() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once gives a loopback port with no listener
        // left, so the second case meets a refused connection.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        // Each case is a base URL, a path and a regex for the answer. \S.* requires some non-space
        // text after the network prefix, so an empty reason fails. The check below also rejects
        // any answer containing null.
        String[][] cases = {
                {"http://127.0.0.1:" + server.getAddress().getPort(), "/fail", "error main 服务器错误：HTTP 500"},
                {"http://127.0.0.1:" + closedPort, "/ok", "error main 网络异常：\\S.*"},
        };
        for (String[] c : cases) {
            setBaseUrl(c[0]);
            // Cleared for each case, so answers.get(0) is this case's reply.
            answers.clear();
            HttpUtils.getInstance().postString(activity, c[1], new HashMap<String, String>(), listener(), true);
            Harness.waitFor(c[1], () -> !answers.isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            String a = answers.get(0);
            assertTrue(a, a.matches(c[2]) && !a.contains("null"));
            assertNull("loading dialog gone", Harness.dialog(activity, "mfloading"));
        }
    }

    private TopHttpListener listener() {
        return new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                answers.add("ok " + thread() + " " + result);
            }

            @Override
            public void onHttpError(String result) {
                answers.add("error " + thread() + " " + result);
            }
        };
    }

    private static String thread() {
        // Compares loopers to tell which thread ran a callback. A thread without a looper gets
        // null and so reports "other".
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
    }

    private static void setBaseUrl(String base) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes TOP_BASE_URL into the application meta-data that the package manager hands out.
        // The tests' requests reach the server only if HttpUtils picks up this value. The second
        // test rewrites it for each case.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("TOP_BASE_URL", base);
    }

    /**
     * The header carries the byte count, not the character count, which differs for non-ASCII text
     * such as the Chinese error messages.
     */
    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
