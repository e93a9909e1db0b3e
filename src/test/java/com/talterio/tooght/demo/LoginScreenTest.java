/*
 * Robolectric tests of the launcher screen, started through TestHost.launch as the home screen
 * would start it. They cover the saved and remembered login fields, per-field errors, switching
 * Wi-Fi on, the Google-account and licence dialogs, and the navigation drawer. Host state
 * (accounts, Wi-Fi, preferences) is set through shadows before launch, because the screen reads it
 * while starting. Licence checks go to the LicenseChecker under stubs, which always refuses from a
 * posted message, so the licence dialog appears only after idle() runs the looper.
 */
package com.talterio.tooght.demo;

import static com.talterio.tooght.demo.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talterio.tooght.demo.activity.FragmentDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void startsWithToolbarDrawerAndSavedFields() throws Exception {
        // Written under the keys the screen reads back, so the fields and the checkbox must show
        // these values on launch; commit stores them before launch.
        prefs().edit().putString("editIp", "127.0.0.1").putString("raspi_username", "pi").putString("raspi_password", "secret")
                .putString("editwifiSSID", "robotnet").putBoolean("checkbox", true).commit();
        Activity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_login);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertEquals(activity.getString(R.string.action_bar_subtitle), toolbar.getSubtitle());
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertEquals("127.0.0.1", text(activity, R.id.input_ip));
        assertEquals("pi", text(activity, R.id.input_raspi_username));
        assertEquals("secret", text(activity, R.id.input_password));
        assertEquals("robotnet", text(activity, R.id.input_wifiSSD));
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxBeniHtirla)).isChecked());
    }

    @Test
    public void rememberMeSavesAndClearsTheFields() throws Exception {
        Activity activity = launch();
        type(activity, R.id.input_ip, "127.0.0.1");
        type(activity, R.id.input_raspi_username, "pi");
        type(activity, R.id.input_password, "secret");
        type(activity, R.id.input_wifiSSD, "robotnet");
        View box = activity.findViewById(R.id.checkBoxBeniHtirla);
        // Ticking the box saves the typed fields, and port 5000 as well, though no port was typed.
        box.performClick();
        assertEquals("127.0.0.1", prefs().getString("editIp", null));
        assertEquals("pi", prefs().getString("raspi_username", null));
        assertEquals("secret", prefs().getString("raspi_password", null));
        assertEquals("robotnet", prefs().getString("editwifiSSID", null));
        assertEquals("5000", prefs().getString("editPort", null));
        // Unticking stores empty strings rather than removing the keys (a removed key would read
        // as the null default here), and it also empties the fields.
        box.performClick();
        assertEquals("", prefs().getString("editIp", null));
        assertEquals("", prefs().getString("editPort", null));
        assertEquals("", text(activity, R.id.input_ip));
        assertEquals("", text(activity, R.id.input_wifiSSD));
    }

    @Test
    public void emptyFieldsShowTheirErrors() throws Exception {
        // With a Google account present, the account dialog doesn't come up over the fields.
        googleAccount();
        Activity activity = launch();
        String required = activity.getString(R.string.err_msg);
        int[][] fields = {{R.id.input_ip, R.id.input_layout_ip}, {R.id.input_raspi_username, R.id.input_layout_raspi_username},
                {R.id.input_password, R.id.input_layout_password}};
        // Each field is set to x, emptied, then filled again: no error with text, the required
        // message when empty. Leaving it filled means the later login click fails only on the
        // empty Wi-Fi SSID.
        for (int[] field : fields) {
            type(activity, field[0], "x");
            assertNull(error(activity, field[1]));
            type(activity, field[0], "");
            assertEquals(required, error(activity, field[1]));
            type(activity, field[0], "x");
        }
        clickLogin(activity);
        assertEquals(activity.getString(R.string.wifi_error_edittext), error(activity, R.id.input_layout_wifiSSD));
    }

    @Test
    public void wifiAtStart() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off at launch, the screen must switch it on and toast that it is doing so.
        wifi.setWifiEnabled(false);
        Activity activity = launch();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(activity.getString(R.string.wifi_aciliyor), ShadowToast.getTextOfLatestToast());
        // wifi(null) leaves Wi-Fi enabled but not connected, which gives the not-connected toast
        // on the second launch.
        wifi(null);
        launch();
        assertEquals(activity.getString(R.string.wifi_bagli_degil_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutGoogleAccountTheAccountDialogOffersAddOrCancel() throws Exception {
        // No account was added, so launching shows the account dialog at once.
        Activity activity = launch();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_account_message),
                ((TextView) dialog.getCustomView().findViewById(R.id.showMessage)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The add-account intent is read from the application's shadow and must ask only for the
        // com.google account type.
        Intent add = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, add.getAction());
        assertArrayEquals(new String[]{"com.google"}, add.getStringArrayExtra(Settings.EXTRA_ACCOUNT_TYPES));

        // While there is still no account, the login click raises a new account dialog instead of
        // reusing the first, and its negative button finishes the activity.
        clickLogin(activity);
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        again.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedLicenceShowsBuyQuitRetry() throws Exception {
        googleAccount();
        Activity activity = launch();
        // The refusal arrives through a posted message, so the dialog exists only after the looper
        // runs.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Neutral checks again; the refusal comes back into the same dialog, which must still be
        // showing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue("Retry checks again and the refusal shows again", dialog.isShowing());
        // Positive opens this package's store page and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://market.android.com/details?id=com.talterio.tooght.demo", store.getDataString());
        assertTrue(activity.isFinishing());

        // A fresh launch gets a fresh refusal; its negative button only finishes the activity.
        Activity second = launch();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void drawerToggleOpensAndAnItemIsReportedAndCloses() throws Exception {
        Activity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_login);
        // The drawer toggle is an ImageButton child of the toolbar, so clicking each ImageButton
        // child opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        FragmentDrawer fragment = (FragmentDrawer) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // A one-element array lets the lambda write the chosen position.
        int[] chosen = {-1};
        // setDrawerListener replaces any listener already set, so the tap reaches this lambda.
        fragment.setDrawerListener((view, position) -> chosen[0] = position);
        ListView list = (ListView) fragment.getView();
        // performItemClick goes through the list's OnItemClickListener, which reports position 1
        // and closes the drawer.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle(drawer);
        assertEquals(1, chosen[0]);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Robolectric draws no frames: the drawer's slide goes on where a frame would call computeScroll. */
    private static void settle(DrawerLayout drawer) {
        // Twenty rounds, each one looper second plus a scroll step, give the slide time to finish.
        for (int frame = 0; frame < 20; frame++) {
            idle();
            drawer.computeScroll();
        }
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Null when the layout shows no error.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }
}
