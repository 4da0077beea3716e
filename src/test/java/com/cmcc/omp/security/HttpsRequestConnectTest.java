/*
 * Tests HttpsRequestConnect.getHttps against a loopback HttpsServer that echoes back the request
 * method, the OMP_Encrypted_Info header and the body. It runs once directly and once through a
 * one-shot CONNECT proxy. The test makes its own certificate with keytool and installs it as the
 * JVM trust store through system properties. The finally block clears those properties and stops
 * the server. The proxied run sets CmccOmpInit.proxyHost and proxyPort and passes true as the
 * fourth argument.
 */
package com.cmcc.omp.security;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpsRequestConnectTest {

    @Test
    public void postsTheBodyOverHttpsAndReturnsTheReply() throws Exception {
        // a certificate for 127.0.0.1 made here, and trusted as the system trust store
        File store = new File(Files.createTempDirectory("https").toFile(), "loopback.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "loopback",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
        // A non-zero exit means no usable store was written, so the test stops here.
        assertEquals(0, keytool.waitFor());
        // The key store also serves as the trust store, so any connection using the JVM's default
        // trust settings accepts the server's certificate.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the defaults; the server side needs
        // only the key managers.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 picks a free port, which is read back later through getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            // The reply joins method, header value and body with spaces, so one string shows that
            // all three arrived.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("OMP_Encrypted_Info") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/omp";
            // A direct POST: "sealed" travels as the OMP_Encrypted_Info header and the XML as the
            // body.
            assertEquals("POST sealed <request>hello</request>", HttpsRequestConnect.getHttps(url, "sealed", "<request>hello</request>"));

            // through an HTTP proxy: the request goes by a CONNECT tunnel
            StringBuilder proxied = new StringBuilder();
            // The proxy address goes into CmccOmpInit's static fields, which stay set after this
            // test.
            CmccOmpInit.proxyHost = "127.0.0.1";
            CmccOmpInit.proxyPort = tunnel(proxied);
            assertEquals("POST sealed <request>hi</request>", HttpsRequestConnect.getHttps(url, "sealed", "<request>hi</request>", true));
            // The proxy received a CONNECT to the server's host and port, so the TLS session ran
            // through the tunnel.
            assertEquals("CONNECT 127.0.0.1:" + server.getAddress().getPort() + " HTTP/1.1", proxied.toString());

            // no address: nothing sent, an empty reply
            assertEquals("", HttpsRequestConnect.getHttps("no address", "sealed", "<request>hello</request>"));
        } finally {
            // The server is stopped and the trust-store properties are cleared even when an
            // assertion above fails.
            server.stop(0);
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
        }
    }

    /** A loopback HTTP proxy for one CONNECT: keeps its request line and tunnels the bytes. */
    private static int tunnel(StringBuilder requestLine) throws IOException {
        // Backlog 1, on loopback only, because exactly one client is expected.
        ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket listening = proxy; Socket client = listening.accept()) {
                BufferedReader head = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                String line = head.readLine();
                while (!head.readLine().isEmpty()) {
                    // the proxy's headers
                }
                String[] target = line.split(" ")[1].split(":");
                try (Socket upstream = new Socket(target[0], Integer.parseInt(target[1]))) {
                    // The line is recorded only after the upstream connection opens, so an empty
                    // builder means the target could not be reached.
                    requestLine.append(line);
                    // The 200 reply tells the client the tunnel is up; after it the proxy only
                    // copies bytes.
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    // Client-to-server bytes are copied on a second daemon thread while this
                    // thread copies server-to-client, so both directions flow at once; once that
                    // copy ends, try-with-resources closes both sockets.
                    Thread up = new Thread(() -> {
                        try {
                            client.getInputStream().transferTo(upstream.getOutputStream());
                        } catch (IOException e) {
                            // the tunnel is closed
                        }
                    });
                    up.setDaemon(true);
                    up.start();
                    upstream.getInputStream().transferTo(client.getOutputStream());
                }
            } catch (IOException e) {
                // the tunnel is closed
            }
        });
        thread.setDaemon(true);
        thread.start();
        // The port is returned at once, while the accept runs on the thread.
        return proxy.getLocalPort();
    }
}
