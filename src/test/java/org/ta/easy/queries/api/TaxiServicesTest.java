/*
 * Checks the requests TaxiServices sends and the callbacks it gives for good, non-JSON and failing
 * answers, using a mock server that stands in for the brand host. Each fetch queues one canned
 * answer and starts a query. The dispatcher hands the answers out in order and records every
 * request that is not a tunnel. A Listener collects the callbacks on a blocking queue that the
 * test waits on. The server, the queues and the system properties are static and shared by every
 * test in the class.
 */
package org.ta.easy.queries.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;

/**
 * The brand server is a local HTTPS server, reached as the JVM's proxy for brand-host.example.
 * It starts in the first test, once Robolectric has put Conscrypt first among the security
 * providers, so that both ends of the connection use the same TLS.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiServicesTest {
    /**
     * This is the answer to a proxy CONNECT. After it is sent, the server switches the same socket
     * to TLS, so the client's tunnel to brand-host.example ends at this server.
     */
    private static final MockResponse TUNNEL = new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    /**
     * Canned answers, one per fetch, taken in the order they were queued.
     */
    private static final Queue<MockResponse> ANSWERS = new ConcurrentLinkedQueue<>();
    private static final LinkedBlockingQueue<RecordedRequest> REQUESTS = new LinkedBlockingQueue<>();
    private static MockWebServer server;

    @Before
    public void startBrandServer() throws Exception {
        // JUnit runs this before every test, but the static server means the setup happens only
        // once.
        if (server != null) return;
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("brand-host.example").build();
        // The certificate goes into a PKCS12 trust store file, and the properties set below make
        // the default TLS trust that file.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("brand", cert.certificate());
        File file = File.createTempFile("brand", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "secret".toCharArray());
        }
        server = new MockWebServer();
        // The true flag makes the server expect a plain CONNECT first and speak TLS only inside
        // the tunnel.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) return TUNNEL;
                REQUESTS.add(request);
                // Throws if no answer was queued, so each request needs a matching fetch.
                return ANSWERS.remove();
            }

            @Override
            public MockResponse peek() {
                return TUNNEL;
            }
        });
        server.start();
        // HTTPS to any host goes through this server as its proxy, so the request keeps the name
        // brand-host.example and the certificate check passes without name resolution.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterClass
    public static void stopBrandServer() throws Exception {
        for (String key : new String[]{"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
                "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
            System.clearProperty(key);
        }
        server.shutdown();
    }

    /** Records every callback as a word, and the list that onSuccess got. */
    private static class Listener implements TaxiServices.OnTaxiServiceTaskListener {
        final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
        /**
         * Written on the callback thread and read by the test after next() returns.
         */
        volatile List<TaxiService> list;

        @Override
        public void onSuccess(List<TaxiService> list) {
            this.list = list;
            calls.add("success");
        }

        @Override
        public void onCacheRead() {
            calls.add("cache");
        }

        @Override
        public void onError(ServerFails error) {
            calls.add(error.name());
        }

        String next() throws InterruptedException {
            // Returns null after 20 seconds without a callback, which makes the caller's
            // assertEquals fail.
            return calls.poll(20, TimeUnit.SECONDS);
        }
    }

    private static Listener fetch(LatLng coords, MockResponse answer) {
        ANSWERS.add(answer);
        Listener listener = new Listener();
        // The query starts in the constructor, and the object itself is not kept.
        new TaxiServices(coords, listener);
        return listener;
    }

    @Test
    public void taxiListIsFetchedAndReported() throws Exception {
        Listener listener = fetch(new LatLng(54.89, -2.93), new MockResponse().setBody(
                "{\"taxi_list\":[{\"id\":1,\"name\":\"North\"},{\"id\":2,\"name\":\"South\"}]}"));

        assertEquals("success", listener.next());
        RecordedRequest request = REQUESTS.poll(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        // This is the host the client asked for, as carried in the :authority header, not the
        // proxy address.
        assertEquals("brand-host.example", request.getHeader(":authority"));
        // The coordinates appear as lat and lng parameters with exactly the values given.
        assertEquals("/taxi_list/taxi_list_brand.php?get_taxi_list=1&json_view=1&lat=54.89&lng=-2.93",
                request.getPath());
        assertEquals(2, listener.list.size());
        assertEquals("North", listener.list.get(0).getJson().getString("name"));
        assertEquals(2, listener.list.get(1).getJson().getInt("id"));
    }

    @Test
    public void serverFaultsAreMapped() throws Exception {
        // A 200 answer whose body is not JSON is reported as SERVER_ERROR.
        Listener notJson = fetch(null, new MockResponse().setBody("<html>maintenance</html>"));
        assertEquals("SERVER_ERROR", notJson.next());
        // Null coordinates leave lat and lng out of the path.
        assertEquals("/taxi_list/taxi_list_brand.php?get_taxi_list=1&json_view=1",
                REQUESTS.poll(5, TimeUnit.SECONDS).getPath());

        Listener failing = fetch(null, new MockResponse().setResponseCode(500));
        assertEquals("HTTP_OTHER", failing.next());
        // After HTTP_OTHER the listener is also told that the cache was read, and nothing more has
        // arrived.
        assertEquals("cache", failing.next());
        assertTrue(failing.calls.isEmpty());
    }
}
