/*
 * Checks that NetMode.WIFIorMOBILE turns the active network, set through TestDevice.network, into
 * a mode string: WIFI for Wi-Fi, CMWAP or CMNET for those two APNs in either letter case, OTHER
 * for any other mobile APN, NOWM for a connected type that is neither Wi-Fi nor mobile, and
 * NIISNUll when there is no active network.
 */
package com.cm.omp.fuction;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.ConnectivityManager;

import com.cmcc.omp.security.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetModeTest {

    @Test
    public void answersTheNetworkModeOfTheActiveNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.network(app, ConnectivityManager.TYPE_WIFI, null);
        assertEquals("WIFI", NetMode.WIFIorMOBILE(app));
        TestDevice.network(app, ConnectivityManager.TYPE_MOBILE, "CMWAP");
        assertEquals("CMWAP", NetMode.WIFIorMOBILE(app));
        TestDevice.network(app, ConnectivityManager.TYPE_MOBILE, "cmnet");
        assertEquals("CMNET", NetMode.WIFIorMOBILE(app));
        TestDevice.network(app, ConnectivityManager.TYPE_MOBILE, "3gnet");
        assertEquals("OTHER", NetMode.WIFIorMOBILE(app));
        TestDevice.network(app, ConnectivityManager.TYPE_ETHERNET, null);
        assertEquals("NOWM", NetMode.WIFIorMOBILE(app));
        // A negative type makes TestDevice.network set the active NetworkInfo to null, which is
        // the no-network case.
        TestDevice.network(app, -1, null);
        assertEquals("NIISNUll", NetMode.WIFIorMOBILE(app));
    }
}
