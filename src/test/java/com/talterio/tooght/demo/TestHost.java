/*
 * Static helpers shared by the tests. They reach the Robolectric application and its default
 * preferences, and set the host's accounts and Wi-Fi through shadows. They also start the app's
 * launcher activity, type into and click its views, and run the main looper for one simulated
 * second or until a condition holds.
 */
package com.talterio.tooght.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The host state that the tests set through Robolectric's shadows, and the app started as its launcher starts it. */
class TestHost {
    /**
     * The MAC that the shadow Wi-Fi info reports; tests look it up as a key of
     * RobotWebService.usage.
     */
    static final String MAC = "b8:27:eb:12:34:56";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static Activity launch() throws ClassNotFoundException {
        // The launch intent names whichever activity the manifest marks as launcher, so tests
        // don't name it; asSubclass throws ClassCastException if that class isn't an Activity.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static void googleAccount() {
        shadowOf(AccountManager.get(app())).addAccount(new Account("driver@example.com", "com.google"));
    }

    /** Wi-Fi on, and connected to ssid unless it is null. */
    static void wifi(String ssid) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // A null SSID gives a DISCONNECTED, not-connected network, while Wi-Fi stays enabled.
        NetworkInfo.DetailedState state = ssid == null ? NetworkInfo.DetailedState.DISCONNECTED : NetworkInfo.DetailedState.CONNECTED;
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, ssid != null));
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
        }
        // The MAC is set whether or not an SSID is given.
        shadowOf(info).setMacAddress(MAC);
        shadowOf(wifi).setConnectionInfo(info);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void clickLogin(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        // Buttons are found by their visible login text and every matching Button is clicked; the
        // looper then runs one second so posted work follows.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.login), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        idle();
    }

    static void idle() {
        // Moves the main looper's clock on by one second and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper while background tasks work, until the condition holds or 10 s pass. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give the 10 s; the sleep lets background threads move on
        // between looper runs.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // Checks once more, so a timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }
}
