/*
 * Checks that the loader, built from a network cache and a fetcher, parses a downloaded Lottie
 * response and writes it to the cache directory, and that HttpErrorReader turns HTTP failures into
 * messages. Each load hands the body over as an in-memory stream, and cachedFiles lists what ended
 * up on disk.
 */
package app.lottie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.network.DefaultLottieNetworkFetcher;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import network.NetworkCacheProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LottieNetworkCacheTest {
    /**
     * Minimal valid animation, 20 wide and 10 high with no layers, so parsing succeeds and the
     * width can be checked.
     */
    private static final String ANIMATION = "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":20,\"h\":10,\"layers\":[]}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final TaskDispatcher loader =
            new TaskDispatcher(new ResourceDispatcher(0, new NetworkCacheProvider(context)), new DefaultLottieNetworkFetcher());

    private LottieResult<LottieComposition> load(String url, byte[] body, String mimeType, String cacheKey)
            throws IOException {
        // No network is used: the body stream, MIME type and cache key go straight to the loader.
        return loader.loadComposition(context, url, new ByteArrayInputStream(body), mimeType, cacheKey);
    }

    private String[] cachedFiles() {
        String[] names = new File(context.getCacheDir(), "lottie_network_cache").list();
        // list() gives null when the cache directory was never created.
        if (names == null) {
            return new String[0];
        }
        // Sorting makes the order independent of the file system.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void jsonResponseIsParsedAndCachedUnderItsKey() throws IOException {
        String url = "https://portal.example/anim/loader.json";
        // A null MIME type with a .json URL is treated as JSON.
        LottieResult<LottieComposition> result = load(url, ANIMATION.getBytes(StandardCharsets.UTF_8), null, url);

        assertEquals(20, result.getValue().getBounds().width());
        // The name is lottie_cache_, then the URL with its ':', '/', '.', '?' and '=' characters
        // removed, then .json.
        assertArrayEquals(new String[]{"lottie_cache_httpsportalexampleanimloaderjson.json"}, cachedFiles());
    }

    @Test
    public void jsonWithoutCacheKeyIsParsedAndNotWritten() throws IOException {
        LottieResult<LottieComposition> result =
                load("https://portal.example/a.json", ANIMATION.getBytes(StandardCharsets.UTF_8), "application/json", null);

        assertNotNull(result.getValue());
        // Without a cache key nothing is written, not even a temporary file.
        assertArrayEquals(new String[0], cachedFiles());
    }

    @Test
    public void zipResponsesAreParsedFromTheArchiveAndCachedAsZip() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("animation.json"));
            out.write(ANIMATION.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }

        LottieResult<LottieComposition> zipped =
                load("https://portal.example/z1", zip.toByteArray(), "application/zip", "z1");
        // A URL containing .lottie is read as an archive even though the MIME type says JSON, and
        // it is cached as .zip as well.
        LottieResult<LottieComposition> dotLottie =
                load("https://portal.example/b.lottie?v=2", zip.toByteArray(), "application/json", "b");

        assertNotNull(zipped.getValue());
        assertNotNull(dotLottie.getValue());
        assertArrayEquals(new String[]{"lottie_cache_httpsportalexampleblottiev2.zip",
                "lottie_cache_httpsportalexamplez1.zip"}, cachedFiles());
    }

    @Test
    public void brokenJsonCarriesTheErrorAndIsNotRenamed() throws IOException {
        LottieResult<LottieComposition> result =
                load("https://portal.example/bad.json", "{\"v\":".getBytes(StandardCharsets.UTF_8), null, "bad");

        assertNull(result.getValue());
        assertNotNull(result.getException());
        // The body stays under its .temp.json name; only a successful parse renames it to the
        // final file.
        assertArrayEquals(new String[]{"lottie_cache_httpsportalexamplebadjson.temp.json"}, cachedFiles());
    }

    @Test
    public void httpErrorReaderReportsOnlyFailedResponsesWithTheirBody() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean found = path.equals("/ok.json");
            byte[] body = (found ? "{}" : path.equals("/gone.json") ? "not here\nsorry" : "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which the empty case needs.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try (HttpErrorReader ok = new HttpErrorReader((HttpURLConnection) new URL(base + "/ok.json").openConnection());
             HttpErrorReader missing = new HttpErrorReader((HttpURLConnection) new URL(base + "/gone.json").openConnection());
             HttpErrorReader empty = new HttpErrorReader((HttpURLConnection) new URL(base + "/empty.json").openConnection())) {
            assertNull(ok.getErrorMessage());
            // The message is the URL and status code on one line, then each body line followed by
            // a newline; an empty body adds nothing after the first line, and a 200 response gives
            // no message at all.
            assertEquals("Unable to fetch " + base + "/gone.json. Failed with 404\nnot here\nsorry\n",
                    missing.getErrorMessage());
            assertEquals("Unable to fetch " + base + "/empty.json. Failed with 404\n", empty.getErrorMessage());
        } finally {
            server.stop(0);
        }
    }
}
