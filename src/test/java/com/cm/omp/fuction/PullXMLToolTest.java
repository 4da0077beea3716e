/*
 * Feeds PullXMLTool's parsers small XML documents and checks three things: element names match
 * whatever their letter case, absent elements leave fields null or give an empty string, and which
 * value comes back when two candidate elements are present.
 */
package com.cm.omp.fuction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cm.omp.fuction.data.ChartInfo;
import com.cm.omp.fuction.data.MusicInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullXMLToolTest {

    /**
     * Wraps the fragment in a response root and encodes it as UTF-8, so each parser gets a
     * complete document from a plain string.
     */
    private static InputStream xml(String body) {
        return new ByteArrayInputStream(("<response>" + body + "</response>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsersReadOtherCasesAndMissingFields() {
        // Two records under differently cased tags both parse, in document order; each lacks one
        // field, and that field stays null.
        List<ChartInfo> charts = PullXMLTool.pull2ChartInfos(xml("<chartinfo><CHARTCODE>C1</CHARTCODE></chartinfo><ChartInfo><chartName>B</chartName></ChartInfo>"));
        assertEquals(2, charts.size());
        assertEquals("C1", charts.get(0).getChartCode());
        assertNull(charts.get(0).getChartName());
        assertNull(charts.get(1).getChartCode());

        // MUSICINFO, MusicID and PRICE all reach their fields despite their casing, and the
        // missing song name is left null.
        List<MusicInfo> songs = PullXMLTool.pull2MusicInfo(xml("<MUSICINFO><MusicID>M1</MusicID><PRICE>5</PRICE></MUSICINFO>"));
        assertEquals("M1", songs.get(0).getMusicId());
        assertEquals("5", songs.get(0).getPrice());
        assertNull(songs.get(0).getSongName());

        // A document holding only a result code has no user record, so the user parser gives null.
        assertNull(PullXMLTool.pull2UserInfo(xml("<resCode>000000</resCode>")));
        // With no resCode element the code comes back as an empty string, not null.
        assertEquals("", PullXMLTool.pull2ResCode(xml("<resMsg>no code</resMsg>")));
        assertEquals("no code", PullXMLTool.pull2ResMsg(xml("<RESMSG>no code</RESMSG>")));
        // With both a stream URL and a download URL present, the download URL is the one returned.
        assertEquals("http://b", PullXMLTool.pull2Result(xml("<STREAMURL>http://a</STREAMURL><downurl>http://b</downurl>")));
        assertEquals("", PullXMLTool.pull2Price(xml("<streamUrl>http://a</streamUrl>")));
    }
}
