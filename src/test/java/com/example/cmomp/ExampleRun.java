package com.example.cmomp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cmcc.omp.security.TestDevice;
import com.example.cmomp.stubs.MusicGatewayStub;
import com.example.cmomp.stubs.SecurityServerStub;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the example app under Robolectric (Android's host here) with both stand-ins from stubs/
 * on loopback, clicks its four buttons and prints what each shows. Nothing is marked paid.
 * Run it with: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /** Clicks a button and waits for the Toast that its background job shows. */
    static String click(MainActivity activity, int button) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(button).performClick();
        for (int i = 0; i < 1800 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void run() throws Exception {
        TestDevice.prepare(RuntimeEnvironment.getApplication());
        try (SecurityServerStub security = new SecurityServerStub(9085, Paths.get("stubs/products.txt"));
                MusicGatewayStub gateway = new MusicGatewayStub(9082, Paths.get("stubs/catalog.txt"), security::hasPid)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
            for (int i = 0; i < buttons.length; i++) {
                System.out.println("button" + (i + 1) + " shows: " + click(activity, buttons[i]));
            }
            TestDevice.joinComponentThreads();
        }
    }
}
