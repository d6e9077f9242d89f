/*
 * Exercises the HTTP library directly against a server on localhost at AppTest's PORT. HttpEngine
 * executes requests built by HttpGetBuilder and HttpPostBuilder, or created by hand, and decodes
 * them with StringHandler or ByteArrayHandler, off the main thread through background(). The tests
 * cover sniffer dumps, error statuses, simulated failure, the refusal to run on the UI thread, how
 * the builders assemble URIs and bodies, and the cookie and network helpers.
 */
package com.zalvetia.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.galvetra.radioclassique.phone.AppTest;
import com.zalvetia.android.http.builders.HttpGetBuilder;
import com.zalvetia.android.http.builders.HttpPostBuilder;
import com.zalvetia.android.http.handlers.ByteArrayHandler;
import com.zalvetia.android.http.handlers.StringHandler;
import com.zalvetia.android.http.utils.CookieUtils;
import com.zalvetia.android.http.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The HTTP library, against stubs/backend. */
public class HttpLibraryTest extends AppTest {
    private static final String BASE = "http://localhost:" + PORT;

    /**
     * Runs the call on a new single-thread executor and blocks until it finishes, so engine code
     * runs off the test thread. The ExecutionException is unwrapped so callers catch
     * HttpStatusException or IOException directly; an Error as cause would fail the cast with
     * ClassCastException.
     */
    private static <T> T background(Callable<T> call) throws Exception {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void engineFetchesWithBothHandlersAndDumpsToTheSniffer() throws Exception {
        // Fetches /frequencies twice, once through the builder with StringHandler and once through
        // a plain HttpGet with ByteArrayHandler. The bytes are decoded as UTF-8, so both handlers
        // must keep the non-ASCII name intact.
        HttpEngine engine = new HttpEngine(false);
        File sniffer = Files.createTempDirectory("sniffer").toFile();
        engine.setSnifferDirectory(sniffer);
        String json = background(() -> engine.execute(new HttpGetBuilder().uri(BASE).path("frequencies").build(), new StringHandler()));
        assertTrue(json.contains("Rhône"));
        byte[] bytes = background(() -> engine.execute(new HttpGet(BASE + "/frequencies"), new ByteArrayHandler()));
        assertTrue(new String(bytes, "UTF-8").contains("Rhône"));
        // A POST built with one param must carry a form-urlencoded entity, and after the three
        // requests the sniffer directory must hold at least one file.
        HttpPost post = new HttpPostBuilder().uri(BASE).path("message").param("nom", "Martin").build();
        assertTrue(background(() -> engine.execute(post, new StringHandler())).contains("status"));
        assertTrue(post.getEntity().getContentType().getValue().startsWith("application/x-www-form-urlencoded"));
        assertTrue(sniffer.list().length > 0);
    }

    @Test
    public void errorStatusAndSimulatedFailureAndMainThreadAreRefused() throws Exception {
        HttpEngine engine = new HttpEngine(false);
        // A GET to /concerts without an Authorization header must surface as an
        // HttpStatusException carrying 401, not as a returned body.
        try {
            background(() -> engine.execute(new HttpGet(BASE + "/concerts"), new StringHandler()));
            fail();
        } catch (HttpStatusException e) {
            assertEquals(401, e.getStatusCode());
        }
        // With a failure probability of 1, the request must fail with an IOException whose message
        // is failure simulation.
        engine.setFailureProbability(1f);
        try {
            background(() -> engine.execute(new HttpGet(BASE + "/shows"), new StringHandler()));
            fail();
        } catch (IOException e) {
            assertEquals("failure simulation", e.getMessage());
        }
        try {
            // Called on the test thread, which Robolectric runs as the main thread, execute must
            // throw a RuntimeException whose message mentions the UI thread.
            new HttpEngine(false).execute(new HttpGet(BASE + "/shows"), new StringHandler());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("UI thread"));
        }
    }

    @Test
    public void buildersJoinPathsParamsAndHeaders() throws Exception {
        // Path segments are joined with slashes and GET params are appended as a query: podcasts,
        // 3 and lat 1.5 give /podcasts/3?lat=1.5. For POST the params go into the body as
        // nom=Martin, and adding binary data switches the entity to multipart/form-data.
        HttpGet get = new HttpGetBuilder().uri(BASE).path("podcasts", "3").param("lat", 1.5).header("X-Test", "yes").build();
        assertEquals(BASE + "/podcasts/3?lat=1.5", get.getURI().toString());
        assertEquals("yes", get.getFirstHeader("X-Test").getValue());
        HttpPost post = new HttpPostBuilder().uri(BASE).path("message").param("nom", "Martin").build();
        assertEquals(BASE + "/message", post.getURI().toString());
        assertEquals("nom=Martin", EntityUtils.toString(post.getEntity()));
        post = new HttpPostBuilder().uri(BASE).param("nom", "Martin").data("photo", new byte[] {1}, "image/png").build();
        assertTrue(post.getEntity().getContentType().getValue().startsWith("multipart/form-data"));
    }

    @Test
    public void cookiesAreSavedAndLoadedBack() {
        // Saves a one-cookie store through CookieUtils and loads it into an empty store, whose
        // first cookie must keep the value abc. It then checks that NetworkUtils reports a
        // connection and that its HTTPS client registers the https scheme.
        Context context = RuntimeEnvironment.getApplication();
        BasicCookieStore store = new BasicCookieStore();
        BasicClientCookie cookie = new BasicClientCookie("session", "abc");
        cookie.setDomain("localhost");
        cookie.setPath("/");
        store.addCookie(cookie);
        CookieUtils.saveCookieStore(context, store);
        BasicCookieStore loaded = new BasicCookieStore();
        CookieUtils.loadCookieStore(context, loaded);
        assertEquals("abc", loaded.getCookies().get(0).getValue());
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        assertTrue(NetworkUtils.createHttpsClient().getConnectionManager().getSchemeRegistry().getSchemeNames().contains("https"));
    }
}
