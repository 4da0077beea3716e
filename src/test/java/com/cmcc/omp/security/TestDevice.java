/*
 * Sets up a device for the OMP component tests: a ready SIM with fixed subscriber and device ids,
 * the phone-state permission and a connected Wi-Fi network on the Robolectric application. It also
 * resets the CmccOmpInit static fields, so each test starts uninitialised. Tests then change the
 * active network on their own, wait for the component's background threads, and read or overwrite
 * the pid that CmccOmpSharedPreferences keeps.
 */
package com.cmcc.omp.security;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cmcc.omp.util.ConfUrlField;

import org.robolectric.shadows.ShadowNetworkInfo;

/** Test helper: what a device gives (SIM, network), and the component's static state cleared. */
public final class TestDevice {
    /**
     * The app id every test initialises with; the interface test builds its monthly charge point
     * by appending two digits to it.
     */
    public static final String APP_ID = "001100300000012345";

    public static void prepare(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setDeviceId("860000000000001");
        network(app, ConnectivityManager.TYPE_WIFI, null);
        // Resetting the static init state means a test that has not called init sees the component
        // as not registered, which the 5053 checks rely on.
        CmccOmpInit.context = null;
        CmccOmpInit.config = new ConfUrlField();
        CmccOmpInit.initSucceeded = false;
        CmccOmpInit.useProxy = false;
    }

    public static void network(Application app, int type, String apn) {
        // A negative type means no network, and the active info becomes null. Otherwise a
        // connected NetworkInfo of that type is made, with the apn as its extra info, for example
        // TYPE_MOBILE with "cmnet".
        NetworkInfo info = type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        if (info != null) {
            shadowOf(info).setExtraInfo(apn);
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** Waits for the registration and subscription threads that InitOmpEnv started. */
    public static void joinComponentThreads() throws InterruptedException {
        // Every live thread is scanned, and each component thread found is joined for at most 20
        // seconds, so a hung thread delays the test rather than blocking it.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof InitCheckThread || t instanceof ProductSubscribeThread) {
                t.join(20000);
            }
        }
    }

    public static String pid() {
        return CmccOmpSharedPreferences.getPid();
    }

    public static void setPid(String pid) {
        CmccOmpSharedPreferences.setPid(pid);
    }
}
