/*
 * Drives CmccOmpSecurityInterface against a SecurityServerStub on loopback port 9085, loaded from
 * stubs/products.txt. For enabler calls it also uses a MusicGatewayStub on 9082 or a raw socket
 * server. Each test starts from TestDevice.prepare, which sets the SIM, network and permission and
 * resets CmccOmpInit's static fields. Each test ends by joining the component's background threads
 * before the server closes. Most tests first run init, which needs InitOmpEnv to return 0 and its
 * thread to set CmccOmpInit.initSucceeded. Orders are refused until a test calls server.markPaid,
 * and the stored pid, read and set through TestDevice, is what the checks compare with the
 * server's answers.
 */
package com.cmcc.omp.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.cmcc.omp.util.ConfParser;
import com.cmcc.omp.util.ConfUrlField;
import com.example.cmomp.stubs.MusicGatewayStub;
import com.example.cmomp.stubs.SecurityServerStub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CmccOmpSecurityInterfaceTest {
    /**
     * The security server address is read once from a system property and passed to every
     * interface call; it has to name the server that setUp opens on port 9085.
     */
    private static final String URL = System.getProperty("cmomp.initompenv.url");
    private static final String APP = TestDevice.APP_ID;
    /**
     * The monthly charge point is the app id followed by two more digits; the product query test
     * expects it as the first charge record.
     */
    private static final String MONTHLY = APP + "00";
    /**
     * The in-app charge point that InitOmpEnv_inappbilling orders once the app is marked paid.
     */
    private static final String IN_APP = "00110230000001234501";

    private Application app;
    private SecurityServerStub server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // prepare runs before the server and any interface call, so no test starts with init state
        // left in CmccOmpInit's static fields by another test.
        TestDevice.prepare(app);
        server = new SecurityServerStub(9085, Paths.get("stubs/products.txt"));
    }

    @After
    public void tearDown() throws Exception {
        // Background threads are joined before the server closes, so none of them still has a
        // request in flight when the port is released for the next test.
        TestDevice.joinComponentThreads();
        server.close();
    }

    /**
     * InitOmpEnv returns 0 once it has started its thread, and registration runs on that thread,
     * so the success flag is read only after the threads are joined.
     */
    private void init() throws Exception {
        assertEquals(0, CmccOmpSecurityInterface.InitOmpEnv(app, URL, APP));
        TestDevice.joinComponentThreads();
        assertTrue(CmccOmpInit.initSucceeded);
    }

    @Test
    public void initOmpEnvAppliesSettingsAndRegistersTerminal() throws Exception {
        // Before init, the packaged configuration parses to exactly one entry, and the current
        // config object is kept to show that init replaces it.
        List configs = ConfParser.getConfFileRe(app);
        assertEquals(1, configs.size());
        assertNotNull(configs.get(0));
        ConfUrlField defaults = CmccOmpInit.config;

        init();

        // Init installs a new configuration object, and its HTTP port, 9085, matches the server
        // started in setUp.
        assertNotSame(defaults, CmccOmpInit.config);
        assertEquals("9085", CmccOmpInit.config.getHttpPort());
        // Registration stores a 32-character token key.
        assertEquals(32, CmccOmpSharedPreferences.getTokenKey().length());
        String counter = CmccOmpSharedPreferences.getCounter();
        // Each getCounter call returns one more than the call before it: if the first read gives
        // 41, the second gives 42.
        assertEquals(Long.parseLong(counter) + 1, Long.parseLong(CmccOmpSharedPreferences.getCounter()));
    }

    @Test
    public void inAppBillingOrdersTheInAppPointOnlyWhenPaid() throws Exception {
        // While unpaid, the in-app init still registers, but it stores no pid, and the server
        // reports substatus 0.
        assertEquals(0, CmccOmpSecurityInterface.InitOmpEnv_inappbilling(app, URL, APP));
        TestDevice.joinComponentThreads();
        assertTrue(CmccOmpInit.initSucceeded);
        assertEquals(null, TestDevice.pid());
        assertEquals("0", CmccOmpSecurityInterface.TerProductSubQuery(URL, APP).get("substatus"));

        // After markPaid, the same init also orders IN_APP on its thread: the pid becomes 32
        // characters, and the query shows substatus 1 for the in-app point.
        server.markPaid(APP);
        assertEquals(0, CmccOmpSecurityInterface.InitOmpEnv_inappbilling(app, URL, APP));
        TestDevice.joinComponentThreads();
        assertEquals(32, TestDevice.pid().length());
        Hashtable query = CmccOmpSecurityInterface.TerProductSubQuery(URL, APP);
        assertEquals("1", query.get("substatus"));
        assertEquals(IN_APP, query.get("apppid"));
    }

    @Test
    public void productCheckAndTerProductSubQueryFollowTheOrder() throws Exception {
        init();
        // With no order yet, ProductCheck is false, and the query succeeds with errorCode 0 but
        // substatus 0.
        assertFalse(CmccOmpSecurityInterface.ProductCheck(APP));
        Hashtable query = CmccOmpSecurityInterface.TerProductSubQuery(URL, APP);
        assertEquals("0", query.get("errorCode"));
        assertEquals("0", query.get("substatus"));

        server.markPaid(APP);
        assertEquals(0, CmccOmpSecurityInterface.ProductSub(URL, APP, MONTHLY));
        String pid = TestDevice.pid();
        TestDevice.setPid(null); // the server still knows the order
        // With no local pid, ProductCheck still answers true and writes the server's pid back. The
        // query then returns that pid, MONTHLY and a non-empty expiry time.
        assertTrue(CmccOmpSecurityInterface.ProductCheck(APP));
        assertEquals(pid, TestDevice.pid());
        query = CmccOmpSecurityInterface.TerProductSubQuery(URL, APP);
        assertEquals("1", query.get("substatus"));
        assertEquals(pid, query.get("pid"));
        assertEquals(MONTHLY, query.get("apppid"));
        assertFalse(((String) query.get("expiretime")).isEmpty());
    }

    @Test
    public void productQueryListsTheChargePoints() throws Exception {
        init();
        // The result table holds a chargeRecord list of ChargeRecord objects: MONTHLY first, then
        // IN_APP, each with its description.
        Hashtable result = CmccOmpSecurityInterface.ProductQuery(URL, APP);
        assertEquals("0", result.get("errorCode"));
        ArrayList records = (ArrayList) result.get("chargeRecord");
        assertEquals(2, records.size());
        assertEquals(MONTHLY, ((ChargeRecord) records.get(0)).getApppid());
        assertEquals("monthly membership", ((ChargeRecord) records.get(0)).getApppdesc());
        assertEquals(IN_APP, ((ChargeRecord) records.get(1)).getApppid());
        assertEquals("in-app unlock", ((ChargeRecord) records.get(1)).getApppdesc());

        // An app id the server has no products for gives errorCode 5000 as a String; the
        // ProductSub family returns int codes instead.
        assertEquals("5000", CmccOmpSecurityInterface.ProductQuery(URL, "001100999999999999").get("errorCode"));
    }

    @Test
    public void productSubIsRefusedUnpaidAndStoresThePidWhenPaid() throws Exception {
        init();
        // While unpaid, the order comes back as 2001 and no pid is stored.
        assertEquals(2001, CmccOmpSecurityInterface.ProductSub(URL, APP, MONTHLY));
        assertEquals(null, TestDevice.pid());

        server.markPaid(APP);
        // Once paid, a charge point that is not listed gives 1, and only MONTHLY gives 0 together
        // with a 32-character pid.
        assertEquals(1, CmccOmpSecurityInterface.ProductSub(URL, APP, "00110099999999999900"));
        assertEquals(0, CmccOmpSecurityInterface.ProductSub(URL, APP, MONTHLY));
        assertEquals(32, TestDevice.pid().length());
    }

    @Test
    public void productSubWithVerificationCode() throws Exception {
        init();
        server.markPaid(APP);
        // The test fetches the picture URL, which ends in .png, and then asks the server for the
        // code behind it.
        Hashtable picture = CmccOmpSecurityInterface.GetSubVerificationUrl(URL, APP, MONTHLY);
        assertEquals("0", picture.get("errorCode"));
        assertTrue(((String) picture.get("VerificationUrl")).endsWith(".png"));
        String code = server.verificationCode(APP);

        // A wrong code, here the right one with a 9 appended, gives 3001 and leaves the pid unset;
        // the correct code gives 0.
        assertEquals(3001, CmccOmpSecurityInterface.ProductSubWithVeriCode(URL, APP, MONTHLY, code + "9"));
        assertEquals(null, TestDevice.pid());
        assertEquals(0, CmccOmpSecurityInterface.ProductSubWithVeriCode(URL, APP, MONTHLY, code));
        assertEquals(32, TestDevice.pid().length());
    }

    @Test
    public void productUnsubClearsThePid() throws Exception {
        init();
        server.markPaid(APP);
        assertEquals(0, CmccOmpSecurityInterface.ProductSub(URL, APP, MONTHLY));
        String pid = TestDevice.pid();

        // Unsubscribing stores the string "0" as the pid, not null, and the server then reports
        // substatus 0.
        assertEquals(0, CmccOmpSecurityInterface.ProductUnsub(URL, APP));
        assertEquals("0", TestDevice.pid());
        assertEquals("0", CmccOmpSecurityInterface.TerProductSubQuery(URL, APP).get("substatus"));

        TestDevice.setPid(pid); // a stale pid: the server has no such order any more
        // Unsubscribing with a pid the server no longer has gives 1201, yet the local pid is still
        // reset to "0".
        assertEquals(1201, CmccOmpSecurityInterface.ProductUnsub(URL, APP));
        assertEquals("0", TestDevice.pid());
    }

    @Test
    public void enablerCallingSignsTheCallAndReturnsTheBody() throws Exception {
        String enabler = System.getProperty("cmomp.enabler.url");
        // The gateway checks each request's pid with server::hasPid and answers statuscode 1001
        // for any pid the security server did not issue.
        try (MusicGatewayStub gateway = new MusicGatewayStub(9082, Paths.get("stubs/catalog.txt"), server::hasPid)) {
            init();
            server.markPaid(APP);
            assertEquals(0, CmccOmpSecurityInterface.ProductSub(URL, APP, MONTHLY));
            // Page 1 with two per page: the reply should hold C01 and C02 and leave C03 out.
            byte[] body = "<request><pageNumber>1</pageNumber><numberPerPage>2</numberPerPage></request>".getBytes("UTF-8");

            // errorCode comes back as a String here, and respBody holds the raw reply bytes.
            Hashtable result = CmccOmpSecurityInterface.EnablerCalling(enabler + "/opServer/search/chart/list", APP, "GET", new Hashtable(), body);

            assertEquals("0", result.get("errorCode"));
            String reply = new String((byte[]) result.get("respBody"), "UTF-8");
            assertTrue(reply, reply.contains("<chartCode>C01</chartCode>") && reply.contains("<chartCode>C02</chartCode>"));
            assertFalse(reply.contains("C03"));

            TestDevice.setPid("0123456789abcdef0123456789abcdef"); // a pid the server never issued
            // The gateway's statuscode 1001 for the unknown pid reaches the caller as errorCode
            // "1001".
            assertEquals("1001", CmccOmpSecurityInterface.EnablerCalling(enabler + "/opServer/search/chart/list", APP, "GET", null, body).get("errorCode"));
        }
        // the gateway is gone: a lost connection is the String "5151"
        TestDevice.setPid("0123456789abcdef0123456789abcdef");
        assertEquals("5151", CmccOmpSecurityInterface.EnablerCalling(enabler + "/opServer/search/chart/list", APP, "GET", null, null).get("errorCode"));
    }

    @Test
    public void enablerCallingReadsAChunkedBodyAndReportsABrokenOne() throws Exception {
        init();
        TestDevice.setPid("0123456789abcdef0123456789abcdef");
        // Hand-written replies carry statuscode 0, close the connection and send the body chunked,
        // so there is no Content-Length.
        String head = "HTTP/1.1 200 OK\r\nstatuscode: 0\r\nConnection: close\r\nTransfer-Encoding: chunked\r\n\r\n";
        // The first reply is one 5-byte chunk, "<ok/>", then the final zero chunk. The second
        // announces 0x40 = 64 bytes but sends only the 8 of "<partial" before the socket closes.
        String url = "http://127.0.0.1:" + replying(head + "5\r\n<ok/>\r\n0\r\n\r\n", head + "40\r\n<partial") + "/opServer/x";

        // no Content-Length: the body is read to its end
        Hashtable result = CmccOmpSecurityInterface.EnablerCalling(url, APP, "GET", null, null);
        assertEquals("0", result.get("errorCode"));
        assertEquals("<ok/>", new String((byte[]) result.get("respBody"), "UTF-8"));
        // the body breaks off: a lost connection, not success
        result = CmccOmpSecurityInterface.EnablerCalling(url, APP, "GET", null, null);
        assertEquals("5151", result.get("errorCode"));
        // A broken body leaves no respBody key at all, rather than a partial one.
        assertFalse(result.containsKey("respBody"));
    }

    /** A loopback server that answers each connection, in turn, with the next of the raw replies, then closes it. */
    private static int replying(String... replies) throws IOException {
        // Port 0 lets the system choose a free port, the backlog of 2 fits the two connections the
        // chunked test makes, and the socket is bound to loopback only.
        ServerSocket listening = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket closing = listening) {
                for (String reply : replies) {
                    // Each reply goes to exactly one accepted connection, and that socket closes
                    // right after the write, in the order the replies were given.
                    try (Socket client = closing.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                        // The request headers are read up to the blank line that ends them before
                        // the reply is written.
                        while (!request.readLine().isEmpty()) {
                            // the request's headers; it has no body
                        }
                        client.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                // the test fails on its own answers
            }
        });
        // A daemon thread, so an accept that never gets a client does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        // The port is read from the already bound socket, so the caller can build its URL while
        // the thread is still waiting to accept.
        return listening.getLocalPort();
    }

    @Test
    public void parameterAndStateErrors() throws Exception {
        // before init: nothing registered (5053)
        assertEquals(5053, CmccOmpSecurityInterface.ProductSub(URL, APP, MONTHLY));
        assertEquals("5053", CmccOmpSecurityInterface.ProductQuery(URL, APP).get("errorCode"));
        assertEquals("5053", CmccOmpSecurityInterface.EnablerCalling(URL, APP, "GET", null, null).get("errorCode"));
        // Before init, ProductCheck is simply false.
        assertFalse(CmccOmpSecurityInterface.ProductCheck(APP));
        // bad parameters (5100)
        assertEquals(5100, CmccOmpSecurityInterface.InitOmpEnv(null, URL, APP));
        assertEquals(5100, CmccOmpSecurityInterface.InitOmpEnv(app, "", APP));
        // An app id containing a letter counts as a bad parameter.
        assertEquals(5100, CmccOmpSecurityInterface.InitOmpEnv(app, URL, "00110030000001234x"));

        init();
        // an app id other than the one initialised (5050)
        assertEquals(5050, CmccOmpSecurityInterface.ProductSub(URL, "001100999999999999", MONTHLY));
        assertEquals("5050", CmccOmpSecurityInterface.EnablerCalling(URL, "001100999999999999", "GET", null, null).get("errorCode"));
        // no SIM, or no network (5251)
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An absent SIM gives 5251 from both ProductSub and a fresh InitOmpEnv; the SIM is set
        // ready again before the no-network case.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(5251, CmccOmpSecurityInterface.ProductSub(URL, APP, MONTHLY));
        assertEquals(5251, CmccOmpSecurityInterface.InitOmpEnv(app, URL, APP));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // A negative type clears the active network, which gives 5251 as well.
        TestDevice.network(app, -1, null);
        assertEquals(5251, CmccOmpSecurityInterface.ProductSub(URL, APP, MONTHLY));
    }

    @Test
    public void tokenAndImsiEncryptionShape() {
        // The token is 44 characters and the same for the same inputs. Changing the second
        // argument from 7 to 8 changes it, and a null first argument or an empty second one gives
        // an empty string.
        String token = CmccOmpInit.generateToken("seed", "7", APP);
        assertEquals(44, token.length());
        assertEquals(token, CmccOmpInit.generateToken("seed", "7", APP));
        assertNotEquals(token, CmccOmpInit.generateToken("seed", "8", APP));
        assertEquals("", CmccOmpInit.generateToken(null, "7", APP));
        assertEquals("", CmccOmpInit.generateToken("seed", "", APP));

        // The result is Base64 with no line breaks and decodes to 16 bytes. It changes with the
        // first argument and does not contain the subscriber id in clear.
        String imsi = CmccOmpInit.encryptImsi("860000000000001", "460001234567890", APP);
        assertFalse(imsi.contains("\n"));
        assertEquals(16, Base64.decode(imsi, Base64.NO_WRAP).length);
        assertNotEquals(imsi, CmccOmpInit.encryptImsi("860000000000002", "460001234567890", APP));
        assertFalse(imsi.contains("460001234567890"));
    }
}
