/*
 * Robolectric tests run the public SDK interfaces against two local stubs: a security server on
 * port 9085 loaded from a product file and a music gateway on 9082 loaded from a catalog, which
 * asks the security stub whether a pid is known. Every test but one first calls subscribed, which
 * marks the app paid and runs initCmOmp so a pid is stored. Answers are checked through the
 * CodeMessageObject code, "000000" for success, and the ids of returned records, and tearDown
 * joins the component's threads before closing both stubs.
 */
package com.cm.omp.fuction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cm.omp.fuction.data.AlbumInfo;
import com.cm.omp.fuction.data.BizInfo;
import com.cm.omp.fuction.data.ChartInfo;
import com.cm.omp.fuction.data.CodeMessageObject;
import com.cm.omp.fuction.data.MusicInfo;
import com.cm.omp.fuction.data.TagInfo;
import com.cm.omp.fuction.data.ToneInfo;
import com.cm.omp.fuction.data.UserInfo;
import com.cmcc.omp.security.TestDevice;
import com.example.cmomp.stubs.MusicGatewayStub;
import com.example.cmomp.stubs.SecurityServerStub;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicSdkTest {
    private Application app;
    private SecurityServerStub security;
    private MusicGatewayStub gateway;

    /**
     * Fresh stub servers are built for each test, so payment marks set on them start cleared.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestDevice.prepare(app);
        // Created before the gateway because the gateway is handed its hasPid check.
        security = new SecurityServerStub(9085, Paths.get("stubs/products.txt"));
        gateway = new MusicGatewayStub(9082, Paths.get("stubs/catalog.txt"), security::hasPid);
    }

    @After
    public void tearDown() throws Exception {
        TestDevice.joinComponentThreads();
        gateway.close();
        security.close();
    }

    /**
     * The app is marked paid before initCmOmp runs, and the test fails at once unless initCmOmp
     * returns true.
     */
    private void subscribed() {
        security.markPaid(TestDevice.APP_ID);
        assertTrue(InitCmOmpInterface.initCmOmp(app));
    }

    private static void assertOk(CodeMessageObject cmo) {
        // The server message is the failure text, so a wrong code reports why.
        assertEquals(cmo.getMessage(), "000000", cmo.getCode());
    }

    /** The ids of the records that came back, in order. */
    private static List<String> ids(CodeMessageObject cmo) {
        assertOk(cmo);
        List<String> ids = new ArrayList<String>();
        for (Object o : (List<?>) cmo.getObject()) {
            ids.add(o instanceof ChartInfo ? ((ChartInfo) o).getChartCode() : o instanceof MusicInfo ? ((MusicInfo) o).getMusicId()
                    : o instanceof AlbumInfo ? ((AlbumInfo) o).getAlbumId() : o instanceof TagInfo ? ((TagInfo) o).getTagId()
                    : o instanceof ToneInfo ? ((ToneInfo) o).getToneID() : ((BizInfo) o).getBizCode());
        }
        return ids;
    }

    @Test
    public void initCmOmpOrdersTheMonthlyPointAndTheCheckPasses() {
        subscribed();
        String pid = TestDevice.pid();
        // Subscribing stores a 32-character pid; after it is cleared the check must obtain the
        // same one.
        assertEquals(32, pid.length());
        TestDevice.setPid(null); // the check asks the server again
        assertTrue(InitCmOmpInterface.checkBeforeEnableCalling(app));
        assertEquals(pid, TestDevice.pid());
    }

    @Test
    public void getUserBaseInfoAnswersTheCaller() {
        subscribed();
        CodeMessageObject cmo = UserManagerInterface.getUserBaseInfo(app);
        assertOk(cmo);
        // The user's uid is the pid, and membership level starts at "0".
        assertEquals(TestDevice.pid(), ((UserInfo) cmo.getObject()).getUid());
        assertEquals("0", ((UserInfo) cmo.getObject()).getMemLevel());
    }

    @Test
    public void memberOperatorOpensAMembership() {
        subscribed();
        // The gateway is marked paid before memberOperator; afterwards the level reads "1".
        gateway.markPaid();
        assertOk(UserManagerInterface.memberOperator(app, "1"));
        assertEquals("1", ((UserInfo) UserManagerInterface.getUserBaseInfo(app).getObject()).getMemLevel());
    }

    @Test
    public void chartsAndTheirSongs() {
        subscribed();
        // The second argument is the page and the third its size: page 1 of size 2 gives C01 and
        // C02, page 2 gives only C03.
        assertEquals(List.of("C01", "C02"), ids(MusicQueryInterface.getChartInfo(app, "1", "2")));
        assertEquals(List.of("C03"), ids(MusicQueryInterface.getChartInfo(app, "2", "2")));
        CodeMessageObject songs = MusicQueryInterface.getMusicInfoByChart(app, "C01", "1", "2");
        assertEquals(List.of("M001", "M002"), ids(songs));
        MusicInfo first = (MusicInfo) ((List<?>) songs.getObject()).get(0);
        assertEquals("Morning Bell", first.getSongName());
        assertEquals("Lin Yue", first.getSingerName());
        assertEquals("200", first.getPrice());
        // Page 2 of size 2 holds only M004, so chart C01 lists three songs: M001, M002, M004.
        assertEquals(List.of("M004"), ids(MusicQueryInterface.getMusicInfoByChart(app, "C01", "2", "2")));
    }

    @Test
    public void singersAndAlbums() {
        subscribed();
        CodeMessageObject albums = MusicQueryInterface.getAlbumInfoBySingerId(app, "S01", "1", "10");
        assertEquals(List.of("A01", "A02"), ids(albums));
        assertEquals("First Light", ((AlbumInfo) ((List<?>) albums.getObject()).get(0)).getName());
        assertEquals(List.of("M001", "M002"), ids(MusicQueryInterface.getMusicInfoByAlbum(app, "A01", "1", "10")));
        assertEquals(List.of("M004", "M005"), ids(MusicQueryInterface.getMusicInfoBySingerId(app, "S02", "1", "10")));
    }

    @Test
    public void tagsAndTheirSongs() {
        subscribed();
        // Parent "0" lists the top-level tags; hasChild "1" on T01 matches its children T02 and
        // T03 listed below.
        CodeMessageObject top = MusicQueryInterface.getTagsInfo(app, "0", "1", "10");
        assertEquals(List.of("T01", "T04"), ids(top));
        assertEquals("1", ((TagInfo) ((List<?>) top.getObject()).get(0)).getHasChild());
        assertEquals("0", ((TagInfo) ((List<?>) top.getObject()).get(1)).getHasChild());
        assertEquals(List.of("T02", "T03"), ids(MusicQueryInterface.getTagsInfo(app, "T01", "1", "10")));
        assertEquals(List.of("M004", "M005"), ids(MusicQueryInterface.getMusicInfoByTag(app, "T03", "1", "10")));
    }

    @Test
    public void onlineListenerSongUrl() {
        subscribed();
        CodeMessageObject cmo = OnlineListenerMusicInterface.getOnLineListenerSongUrl(app, "M003");
        assertOk(cmo);
        // The payload is a plain String URL on the gateway's port.
        assertEquals("http://127.0.0.1:9082/media/stream/M003.mp3", cmo.getObject());
    }

    @Test
    public void openRingbackByMonth() {
        subscribed();
        // Without gateway payment the order answers 200001; the same call succeeds once markPaid
        // is set.
        assertEquals("200001", RingbackManagerInterface.openRingbackByMonth(app).getCode());
        gateway.markPaid();
        assertOk(RingbackManagerInterface.openRingbackByMonth(app));
    }

    @Test
    public void ringbackTestUrlWithPriceAndExpiry() {
        subscribed();
        CodeMessageObject cmo = RingbackManagerInterface.getRingbackMusicTestUrl(app, "M001");
        assertOk(cmo);
        // The payload is a String[] of test URL, price and expiry value, in that order.
        assertArrayEquals(new String[] {"http://127.0.0.1:9082/media/crbt/M001.mp3", "200", "2027-12-31"}, (String[]) cmo.getObject());
    }

    @Test
    public void buyAndPresentRingback() {
        subscribed();
        gateway.markPaid();
        assertOk(RingbackManagerInterface.buyRingback(app, "M002"));
        assertOk(RingbackManagerInterface.presentRingback(app, "M003", "13800000000"));
        // Only the bought tone lands in the caller's store; the presented M003 does not, and an
        // unknown id gives 300001.
        assertEquals(List.of("M002"), ids(RingbackManagerInterface.queryPersonRingStore(app)));
        assertEquals("300001", RingbackManagerInterface.buyRingback(app, "M999").getCode());
    }

    @Test
    public void personRingStoreDefaultAndDelete() {
        subscribed();
        gateway.markPaid();
        RingbackManagerInterface.buyRingback(app, "M001");
        RingbackManagerInterface.buyRingback(app, "M002");
        assertOk(RingbackManagerInterface.setDefaultRing(app, "M002"));
        CodeMessageObject box = RingbackManagerInterface.queryPersonRingStore(app);
        // Both bought tones are listed; only M002, set as default, has type "default".
        assertEquals(List.of("M001", "M002"), ids(box));
        assertEquals("normal", ((ToneInfo) ((List<?>) box.getObject()).get(0)).getToneType());
        assertEquals("default", ((ToneInfo) ((List<?>) box.getObject()).get(1)).getToneType());
        assertOk(RingbackManagerInterface.deletePersonRing(app, "M001"));
        assertEquals(List.of("M002"), ids(RingbackManagerInterface.queryPersonRingStore(app)));
        // Once M001 is deleted, deleting it again or making it the default both answer 300001.
        assertEquals("300001", RingbackManagerInterface.deletePersonRing(app, "M001").getCode());
        assertEquals("300001", RingbackManagerInterface.setDefaultRing(app, "M001").getCode());
    }

    @Test
    public void vibrateRingWaysAndAddresses() {
        subscribed();
        assertEquals(List.of("RB0001"), ids(VibrateRingManagerInterface.queryVibrateRingWay(app, "M001")));
        // The download URL is built from music id, way code and the last argument; FS0001, a
        // full-song way, is refused for ringtones with 300001.
        CodeMessageObject url = VibrateRingManagerInterface.queryVibrateRingDownloadUrl(app, "M001", "RB0001", "1");
        assertOk(url);
        assertEquals("http://127.0.0.1:9082/media/ring/M001/RB0001/1.mp3", url.getObject());
        assertEquals("300001", VibrateRingManagerInterface.queryVibrateRingDownloadUrl(app, "M001", "FS0001", "1").getCode());
        assertEquals("http://127.0.0.1:9082/media/ring/M001.mp3", VibrateRingManagerInterface.getVibreateRingTestUrl(app, "M001").getObject());
    }

    @Test
    public void fullSongOpenWaysAndDownload() {
        subscribed();
        gateway.markPaid();
        assertOk(FullSongManagerInterface.openFullSongDownloadFuctionByMonth(app, "1"));
        CodeMessageObject ways = FullSongManagerInterface.queryFullSongDownloadWay(app, "M001");
        assertEquals(List.of("FS0001", "FS0002"), ids(ways));
        assertEquals("800", ((BizInfo) ((List<?>) ways.getObject()).get(1)).getSalePrice());
        // The URL path carries the music id, the chosen way FS0002 and the last argument "2".
        assertEquals("http://127.0.0.1:9082/media/song/M001/FS0002/2.mp3",
                FullSongManagerInterface.getFullSongDownloadUrl(app, "M001", "FS0002", "2").getObject());
    }

    @Test
    public void aCallRefusedByTheCheckAnswersNull() {
        // Without subscribed no pid exists, so the call returns null instead of an error object
        // and still stores no pid.
        assertNull(MusicQueryInterface.getChartInfo(app, "1", "10"));
        assertNull(TestDevice.pid());
    }

    @Test
    public void gatewayErrorsAndResultCodesReachTheCode() {
        subscribed();
        CodeMessageObject unknown = MusicQueryInterface.getMusicInfoByChart(app, "C99", "1", "10");
        // Gateway errors pass their own code and message through: an unknown chart gives 300001
        // and "chart not found".
        assertEquals("300001", unknown.getCode());
        assertEquals("chart not found", unknown.getMessage());

        String pid = TestDevice.pid();
        TestDevice.setPid("0123456789abcdef0123456789abcdef"); // a pid the gateway refuses
        assertEquals("1001", MusicQueryInterface.getChartInfo(app, "1", "10").getCode());
        // The real pid is restored so the final call fails only because the gateway is closed,
        // giving 5151.
        TestDevice.setPid(pid);

        gateway.close();
        assertEquals("5151", MusicQueryInterface.getChartInfo(app, "1", "10").getCode());
    }

    @Test
    public void anOrderRefusedUnpaidLeavesTheBoxUnchanged() {
        subscribed();
        CodeMessageObject refused = RingbackManagerInterface.buyRingback(app, "M001");
        assertEquals("200001", refused.getCode());
        // A refused order leaves the store an empty list rather than null.
        assertEquals("unpaid", refused.getMessage());
        assertEquals(List.of(), ids(RingbackManagerInterface.queryPersonRingStore(app)));
    }
}
