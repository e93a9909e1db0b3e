/*
 * End-to-end login tests against two local servers. RobotWebService runs on the port of the
 * urlHost system property with an allowance of 2, and PiSshServer runs on port 22 and accepts
 * pi/raspberry. Each test gets fresh servers from start and loses them in stop, so usage and
 * recorded commands don't carry over. Network work runs off the main thread, so the tests poll
 * with waitFor while the looper runs.
 */
package com.talterio.tooght.demo;

import static com.talterio.tooght.demo.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talterio.tooght.demo.activity.MainActivityFragment;
import com.talterio.tooght.demo.adapter.ConnectionSSHRaspi;
import com.talterio.tooght.demo.adapter.Parametreler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Collections;

import stubs.PiSshServer;
import stubs.RobotWebService;

@RunWith(RobolectricTestRunner.class)
public class PiLoginTest {
    private RobotWebService service;
    private PiSshServer pi;

    @Before
    public void start() throws Exception {
        // The port comes from urlHost, so the app's service address and this server agree; the
        // allowance 2 is what start-up stores as kulHakki.
        service = new RobotWebService(URI.create(System.getProperty("urlHost")).getPort(), 2);
        pi = new PiSshServer(22, "pi", "raspberry");
        googleAccount();
        wifi("RobotNet");
    }

    @After
    public void stop() throws Exception {
        service.stop();
        pi.stop();
    }

    private Activity launchAndFill(String ssid) throws Exception {
        Activity activity = launch();
        // Waits until start-up has stored the allowance and registered this device's MAC, so each
        // test starts from a known state.
        waitFor(() -> "2".equals(prefs().getString("kulHakki", null)) && service.usage.containsKey(MAC));
        type(activity, R.id.input_ip, "127.0.0.1");
        type(activity, R.id.input_raspi_username, "pi");
        type(activity, R.id.input_password, "raspberry");
        type(activity, R.id.input_wifiSSD, ssid);
        return activity;
    }

    @Test
    public void loginStartsTheRobotAndOpensTheMainScreenWhichCountsIt() throws Exception {
        Activity activity = launchAndFill("othernet");
        clickLogin(activity);
        // An SSID other than the connected RobotNet is refused before any SSH attempt; robotnet
        // later passes against RobotNet, so the match ignores case.
        assertEquals(activity.getString(R.string.ayni_wifi_hatasi), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.input_wifiSSD, "robotnet");
        type(activity, R.id.input_password, "wrong");
        clickLogin(activity);
        // A wrong password fails SSH authentication, so no main screen is started.
        waitFor(() -> activity.getString(R.string.ssh_baglanti_hatasi).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        type(activity, R.id.input_password, "raspberry");
        clickLogin(activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Exactly one SSH command is sent: the kill and start commands joined by '; '.
        assertEquals(Collections.singletonList(Parametreler.setCommandKill + "; " + Parametreler.setCommandStartPy), pi.commands);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivityFragment.class.getName(), main.getComponent().getClassName());
        assertEquals("127.0.0.1", main.getStringExtra("ip"));
        assertEquals(5000, main.getIntExtra("port", 0));
        assertEquals("pi", main.getStringExtra("username"));
        assertEquals("raspberry", main.getStringExtra("password"));

        // Creating the main screen from that intent counts the login, taking successlogin from 0
        // to 1.
        Robolectric.buildActivity(MainActivityFragment.class, main).setup();
        assertEquals(1, prefs().getInt("successlogin", 0));
    }

    @Test
    public void usedUpAllowanceShowsTheLimitDialogWhoseRetryAsksAgain() throws Exception {
        // A successlogin of 2 equals the allowance, so the click shows the limit dialog and sends
        // no SSH command.
        prefs().edit().putInt("successlogin", 2).commit();
        Activity activity = launchAndFill("robotnet");
        clickLogin(activity);
        MaterialDialog limit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_title), limit.getTitleView().getText().toString());
        assertTrue(pi.commands.isEmpty());

        // Setting kulHakki to 0 shows that retry fetches the allowance again, since waitFor then
        // sees 2.
        prefs().edit().putString("kulHakki", "0").commit();
        limit.getActionButton(DialogAction.NEUTRAL).performClick();
        waitFor(() -> "2".equals(prefs().getString("kulHakki", null)));
        limit.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("http://market.android.com/details?id=com.talterio.tooght",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectionSshRaspiRunsTheGivenCommand() throws Exception {
        // The constructor alone starts the connection. The test waits for the onPostExecute log
        // tag, then for the Connect threads to end, so none outlives the server.
        new ConnectionSSHRaspi("pi", "raspberry", "127.0.0.1", "uptime", "5000");
        waitFor(() -> !ShadowLog.getLogsForTag("zms onPostExecute 1").isEmpty());
        assertEquals(Collections.singletonList("uptime"), pi.commands);
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Connect thread")));
    }
}
