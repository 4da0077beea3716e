/*
 * Clicks the example MainActivity's buttons with a SecurityServerStub and a MusicGatewayStub
 * running on loopback, and checks the Toast that each background job shows. ExampleRun.click waits
 * for each Toast. Before markPaid, the chart button shows "null". After it, button1 reports a
 * subscription, buttons 2 and 3 list charts and songs under the gateway's result line, and button
 * 4 shows only that line.
 */
package com.example.cmomp;

import static org.junit.Assert.assertEquals;

import com.cmcc.omp.security.TestDevice;
import com.example.cmomp.stubs.MusicGatewayStub;
import com.example.cmomp.stubs.SecurityServerStub;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonShowsWhatItsJobAnswered() throws Exception {
        TestDevice.prepare(RuntimeEnvironment.getApplication());
        try (SecurityServerStub security = new SecurityServerStub(9085, Paths.get("stubs/products.txt"));
                MusicGatewayStub gateway = new MusicGatewayStub(9082, Paths.get("stubs/catalog.txt"), security::hasPid)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Before markPaid, the chart button's Toast reads the literal text "null".
            assertEquals("null", ExampleRun.click(activity, R.id.button2));

            security.markPaid(TestDevice.APP_ID);
            assertEquals("initCmOmp: subscribed", ExampleRun.click(activity, R.id.button1));
            assertEquals("000000 ok\nNew Songs\nTop Hits\nClassics", ExampleRun.click(activity, R.id.button2));
            assertEquals("000000 ok\nMorning Bell - Lin Yue\nOpen Sea - Lin Yue\nStone Bridge - Zhou Ming",
                    ExampleRun.click(activity, R.id.button3));
            assertEquals("000000 ok", ExampleRun.click(activity, R.id.button4));
            // Threads started by button1's init are joined before the servers close.
            TestDevice.joinComponentThreads();
        }
    }
}
