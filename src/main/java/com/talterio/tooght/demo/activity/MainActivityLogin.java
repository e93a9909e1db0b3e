/*
 * Runs a login screen that checks a license and a usage allowance from a web service before it
 * opens an SSH session to a remote device and passes the connection details to
 * MainActivityFragment. On start it restores saved fields from the default SharedPreferences. When
 * Wi-Fi is connected, it launches GetKullanimIzni and GetProductDetails, which keep the stored
 * "kulHakki" allowance and the "successlogin" count in step with the server. It then either asks
 * the user to add an account of type com.google or starts the license check, whose callback sets
 * the licensed, checkingLicense and didCheck flags. A login tap validates the fields, requires the
 * connected SSID to match the typed one and the allowance to exceed the login count, and then runs
 * ConnectionSSHRaspiAsync.
 */
package com.talterio.tooght.demo.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.talterio.tooght.demo.R;
import com.talterio.tooght.demo.adapter.JSONParser;
import com.talterio.tooght.demo.adapter.Parametreler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements FragmentDrawer.FragmentDrawerListener so actionBarSetup can register it
 * with the drawer; drawer item selections go to onDrawerItemSelected.
 */
public class MainActivityLogin extends ActionBarActivity implements FragmentDrawer.FragmentDrawerListener {
    /**
     * Each wrapper shows or clears the validation error for its matching EditText; each validate
     * method works on exactly one of them.
     */
    private TextInputLayout inputLayouteditIp, inputLayoutedit_wifiSSID, inputLayout_raspi_username, inputLayout_raspi_password;
    /**
     * This is the "remember" box; its click handler either writes the current field values to
     * preferences or wipes them.
     */
    private CheckBox checkBox;
    private EditText editIp, editwifiSSID, raspi_username, raspi_password;
    /**
     * GetProductDetails and SaveProductDetails share this dialog; each task replaces it in
     * onPreExecute and dismisses it in onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * onCreate sets this to the activity itself; it is used for system services and account
     * lookups.
     */
    private Context context;
    private NetworkInfo mWifi;
    /**
     * Every AsyncTask below uses this single parser instance for its HTTP request.
     */
    private JSONParser jsonParser = new JSONParser();
    /**
     * The background threads of GetKullanimIzni and GetProductDetails both write this field; each
     * task reads it back right after setting it.
     */
    private String adet;
    private Toolbar mToolbar;
    private FragmentDrawer drawerFragment;
    private Handler mHandler;
    /**
     * This instance is created with new and never started; only its helpers that load and save the
     * "successlogin" count are called, each given the application context.
     */
    private MainActivityFragment mainActivityFragment;
    /**
     * onCreate builds the checker and onDestroy releases it; doCheck asks it for a license check.
     */
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    /**
     * This is the message view inside the account dialog's custom layout; showCustomViewACCOUNT
     * fills it in.
     */
    private TextView show_dialog_message;
    // Placeholder salt; replace with 20 random bytes
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * This string is passed to LicenseChecker as its public key.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    /**
     * Only MyLicenseCheckerCallback sets this flag: allow and applicationError set it to true,
     * dontAllow sets it to false.
     */
    boolean licensed;
    /**
     * doCheck sets this to true, and each of the three callback methods sets it back to false.
     */
    boolean checkingLicense;
    /**
     * doCheck clears this flag; allow and dontAllow set it, while applicationError leaves it
     * false, so an error does not count as a completed check.
     */
    boolean didCheck;

    /**
     * onCreate wires the views, restores the saved fields, starts the server sync when Wi-Fi is
     * connected and finally runs the account gate before the license check. The text watchers are
     * attached after the saved values are set, so restoring the fields does not fire validation or
     * show errors.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden at launch; requestFocus switches it to always visible once a
        // validation error focuses a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.ac_test);
        mHandler = new Handler();
        mainActivityFragment = new MainActivityFragment();
        checkBox = (CheckBox) findViewById(R.id.checkBoxBeniHtirla);

        inputLayouteditIp = (TextInputLayout) findViewById(R.id.input_layout_ip);
        inputLayoutedit_wifiSSID = (TextInputLayout) findViewById(R.id.input_layout_wifiSSD);
        inputLayout_raspi_username = (TextInputLayout) findViewById(R.id.input_layout_raspi_username);
        inputLayout_raspi_password = (TextInputLayout) findViewById(R.id.input_layout_password);

        // actionBarSetup must run after setContentView because it looks up the toolbar, the drawer
        // fragment and the drawer layout.
        actionBarSetup();

        editIp = (EditText) findViewById(R.id.input_ip);
        raspi_username = (EditText) findViewById(R.id.input_raspi_username);
        raspi_password = (EditText) findViewById(R.id.input_password);
        editwifiSSID = (EditText) findViewById(R.id.input_wifiSSD);
        context = this;

        //load saved preferences
        editIp.setText(loadSavedPreferences("editIp"));
        raspi_username.setText(loadSavedPreferences("raspi_username"));
        raspi_password.setText(loadSavedPreferences("raspi_password"));
        editwifiSSID.setText(loadSavedPreferences("editwifiSSID"));
        checkBox.setChecked(loadSavedPreferencesBoolean("checkbox"));
        editIp.addTextChangedListener(new MyTextWatcher(editIp));
        raspi_username.addTextChangedListener(new MyTextWatcher(raspi_username));
        raspi_password.addTextChangedListener(new MyTextWatcher(raspi_password));

        // If Wi-Fi is off, or on but not connected, neither server task runs on this launch, and
        // the saved "kulHakki" and "successlogin" values stay as they were. Turning Wi-Fi on here
        // does not start the tasks later.
        WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected()) {
                // Both tasks start together: GetKullanimIzni refreshes the allowance, and
                // GetProductDetails reconciles the login count under the Wi-Fi MAC address.
                new GetKullanimIzni().execute();
                new GetProductDetails().execute(getMacAddress(this));
            } else
                showToast(getResources().getString(R.string.wifi_bagli_degil_err));


        } else {
            wifi.setWifiEnabled(true);
            showToast(getResources().getString(R.string.wifi_aciliyor));
        }

        // The click handler saves the checked state first, then either snapshots the current field
        // text or blanks the saved values and the fields. Edits made after ticking the box are not
        // saved until it is ticked again.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                savePreferencesBoolean("checkbox", checked);

                // Check which checkbox was clicked
                switch (v.getId()) {
                    case R.id.checkBoxBeniHtirla:
                        if (checked) {
                            savePreferences("editIp", editIp.getText().toString());
                            savePreferences("raspi_username", raspi_username.getText().toString());
                            savePreferences("raspi_password", raspi_password.getText().toString());
                            // There is no port field, so the port is always stored as "5000";
                            // submitForm falls back to the same value when the key is blank.
                            savePreferences("editPort", "5000");
                            savePreferences("editwifiSSID", editwifiSSID.getText().toString());
                        } else {
                            savePreferences("editIp", "");
                            savePreferences("raspi_username", "");
                            savePreferences("raspi_password", "");
                            savePreferences("editPort", "");
                            savePreferences("editwifiSSID", "");
                            //load saved preferences
                            editIp.setText(loadSavedPreferences("editIp"));
                            raspi_username.setText(loadSavedPreferences("raspi_username"));
                            raspi_password.setText(loadSavedPreferences("raspi_password"));
                            editwifiSSID.setText(loadSavedPreferences("editwifiSSID"));
                        }

                        break;
                }
            }
        });


        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.i("Device Id", deviceId);

        mLicenseCheckerCallback = new MyLicenseCheckerCallback();

        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY);


        // With no com.google account the license check is not started; the add-account dialog
        // offers to open the settings screen or quit.
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.google");
        int numAccounts = accounts.length;

        if (numAccounts == 0) {
            showCustomViewACCOUNT();
        } else {
            doCheck();
        }

    }

    /**
     * Drawer selections are ignored on this screen.
     */
    @Override
    public void onDrawerItemSelected(View view, int position) {

    }

    /**
     * loginButton repeats the account gate from onCreate, so tapping login without a com.google
     * account reopens the add-account dialog instead of submitting.
     */
    public void loginButton(View v) {

        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.google");
        int numAccounts = accounts.length;

        if (numAccounts == 0) {
            showCustomViewACCOUNT();
        } else {

            submitForm();

        }
    }

    /**
     * getWifiName returns the connected SSID in lower case without quotes. For example,
     * "\"HomeNet\"" splits on the quote into the token HomeNet and becomes homenet; an SSID
     * reported without quotes passes through with only its case changed.
     */
    public String getWifiName() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wName = wifiInfo.getSSID();
        StringTokenizer stk = new StringTokenizer(wName, "\"");
        wName = stk.nextToken().toLowerCase();
        return wName;


    }

    /**
     * actionBarSetup makes the toolbar the action bar and wires up the navigation drawer. Below
     * HONEYCOMB it does nothing, so mToolbar and drawerFragment stay null.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void actionBarSetup() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            mToolbar = (Toolbar) findViewById(R.id.toolbar_login);
            setSupportActionBar(mToolbar);
            ActionBar ab = getSupportActionBar();
            // The layout must contain the navigation drawer fragment; if findFragmentById returns
            // null, the setUp call throws.
            drawerFragment = (FragmentDrawer)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
            drawerFragment.setDrawerListener(this);

            ab.setHomeButtonEnabled(true);
            ab.setTitle(getResources().getString(R.string.app_name));
            ab.setSubtitle(getResources().getString(R.string.action_bar_subtitle));

        }
    }

    /**
     * savePreferences writes one string to the default preferences. commit writes synchronously,
     * so the value can be read as soon as this method returns.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void savePreferencesBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as "", which is why the fields are blank on first launch.
     */
    private String loadSavedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString(key, "");
    }

    /**
     * This is the only reader of "kulHakki". The stored value must be an integer string, because
     * submitForm passes it to Integer.valueOf.
     */
    private String loadSavedPreferencesKullIzni(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // usage allowance defaults to 1 when nothing has been stored yet
        return sharedPreferences.getString(key, "1");
    }

    /**
     * A missing key reads as false, so the checkbox starts unticked.
     */
    private boolean loadSavedPreferencesBoolean(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * The four early returns stop at the first empty field, in the order IP, user name, password,
     * SSID, so only that field gets the focus and an error.
     */
    private void submitForm() {

        if (!validateIp()) {
            return;
        }
        if (!validateUserName()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        if (!validateWiFiSSD()) {
            return;
        }
        Log.e("zms 00-1:", "click");
        if (validateUserName() && validateIp() && validatePassword() && validateWiFiSSD()) {
            Log.e("zms 0:", "click");
            String ip = editIp.getText().toString();
            // After the box is unticked the saved port is "", so it falls back to "5000".
            String port = loadSavedPreferences("editPort");
            if (port.isEmpty()) port = "5000";
            String wifiSSD = editwifiSSID.getText().toString();
            String username = raspi_username.getText().toString();
            String password = raspi_password.getText().toString();
            Log.e("zms 1:", "click");
            // Both sides are lower-cased, so a typed "HomeNet" matches a connected network
            // reported as homenet.
            if (getWifiName().toLowerCase().equals(wifiSSD.toLowerCase())) {
                Log.e("zms 2:", "click");
                // Login goes ahead only while the allowance exceeds the count of successful
                // logins. With "kulHakki" 3 and "successlogin" 2 it connects; at 3 and 3 it shows
                // the purchase dialog. With no allowance stored the value reads as 1, so a stored
                // count of 0 allows one login.
                if (Integer.valueOf(loadSavedPreferencesKullIzni("kulHakki")) > mainActivityFragment.loadPreferencesSuccessLoginRaspi("successlogin", getApplicationContext())) {
                    // The argument order username, password, ip, port matches the indices read in
                    // doInBackground and onPostExecute.
                    new ConnectionSSHRaspiAsync().execute(username, password, ip, port);
                } else
                    showCustomView();

            } else {
                Log.e("zms 3:", "click");
                showToast(getResources().getString(R.string.ayni_wifi_hatasi));
            }
        } else
            showToast(getResources().getString(R.string.eksik_bilgi));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The input is trimmed, so an IP made only of spaces is rejected; any non-empty text passes,
     * with no format check.
     */
    private boolean validateIp() {
        boolean isValid = false;
        if (editIp.getText().toString().trim().isEmpty()) {
            inputLayouteditIp.setError(getString(R.string.err_msg));
            requestFocus(editIp);
        } else {
            inputLayouteditIp.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    private boolean validateUserName() {
        boolean isValid = false;
        if (raspi_username.getText().toString().trim().isEmpty()) {
            inputLayout_raspi_username.setError(getString(R.string.err_msg));
            requestFocus(raspi_username);
        } else {
            inputLayout_raspi_username.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    private boolean validateWiFiSSD() {
        boolean isValid = false;
        if (editwifiSSID.getText().toString().trim().isEmpty()) {
            inputLayoutedit_wifiSSID.setError(getString(R.string.wifi_error_edittext));
            requestFocus(editwifiSSID);
        } else {
            inputLayoutedit_wifiSSID.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    private boolean validatePassword() {
        boolean isValid = false;
        if (raspi_password.getText().toString().trim().isEmpty()) {
            inputLayout_raspi_password.setError(getString(R.string.err_msg));
            requestFocus(raspi_password);
        } else {
            isValid = true;
            inputLayout_raspi_password.setErrorEnabled(false);
        }

        return isValid;
    }

    /**
     * The keyboard mode switches to always visible only if the view actually takes focus, which
     * overrides the hidden mode set in onCreate.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * doCheck resets the flags before starting the asynchronous check; the result arrives later
     * through MyLicenseCheckerCallback.
     */
    private void doCheck() {
        didCheck = false;
        checkingLicense = true;
        setProgressBarIndeterminateVisibility(true);
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    /**
     * mChecker.onDestroy lets the checker release its connection to the licensing service;
     * onCreate creates mChecker before it returns.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mChecker.onDestroy();
    }

    /**
     * getMacAddress returns the Wi-Fi MAC address, sent as user_mac_add by GetProductDetails,
     * CreateNewProduct and SaveProductDetails. When the platform reports null, a fixed message
     * string is returned and sent in its place.
     */
    public String getMacAddress(Context context) {
        WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = wimanager.getConnectionInfo().getMacAddress();
        if (macAddress == null) {
            macAddress = "Device don't have mac address or wi-fi is disabled";
        }
        return macAddress;
    }

    /**
     * GetKullanimIzni fetches the login allowance with the single parameter yetki_mi=ADMIN and
     * stores it as "kulHakki". doInBackground returns [success, giris_sayi] only when success is
     * 1. Any other success value, or a JSON error, returns null, and the stored allowance stays as
     * before.
     */
    class GetKullanimIzni extends AsyncTask<String, String, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... args) {
            ArrayList<String> kullanInznArray = new ArrayList<String>();
            try {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("yetki_mi","ADMIN"));
                JSONObject json = jsonParser.makeHttpRequest(
                        Parametreler.url_giris_izin_kontrol, "GET", paramsList);
                Log.d("zms url: ",Parametreler.url_giris_izin_kontrol );

                Log.d("giris izni detaylari", json.toString());
                int success = json.getInt("success");
                kullanInznArray.add(0,String.valueOf(success));
                Log.e("zms kullanInznArray:", kullanInznArray.get(0) + "");
                if (success == 1) {
                    JSONArray productObj = json
                            .getJSONArray("product");
                    // Only the first element of the product array is read.
                    JSONObject product = productObj.getJSONObject(0);
                    adet=product.getString("giris_sayi");
                    kullanInznArray.add(1, adet);
                    Log.e("zms giris_sayi_izni: ", product.getString("giris_sayi"));
                    return kullanInznArray;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(ArrayList<String> kulHak) {
        // A non-null list always holds index 1, because it is returned only after both adds.
        if(kulHak != null && kulHak.get(1)!=null) {
            savePreferences("kulHakki", kulHak.get(1));
        }
        }
    }
    /**
     * GetProductDetails looks up this device's record by MAC address and reconciles its
     * server-side usage_user count with the local "successlogin" count. doInBackground returns
     * [success, usage], with usage "0" when success is not 1, or null on a JSON error.
     */
    class GetProductDetails extends AsyncTask<String, String, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivityLogin.this);
            pDialog.setMessage("Loading product details. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... args) {
            ArrayList<String> productDetails = new ArrayList<String>();
            String macadd=args[0];
            Log.e("zms asymMac: ",macadd );
            try {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                // args[0] is the MAC string produced by getMacAddress.
                paramsList.add(new BasicNameValuePair("user_mac_add", macadd));
                JSONObject json = jsonParser.makeHttpRequest(
                        Parametreler.url_product_details, "GET", paramsList);
                Log.d("zms url: ",Parametreler.url_product_details );
                Log.d("Single Product Details", json.toString());
                int success = json.getInt("success");
                productDetails.add(0,String.valueOf(success));
                Log.e("zms productDetails:",productDetails.get(0)+"");

                // json success tag
                if (success==1) {
                    JSONArray productObj = json
                            .getJSONArray("product");
                    JSONObject product = productObj.getJSONObject(0);
                    adet=product.getString("usage_user");
                    productDetails.add(1, adet);
                    Log.e("zms usage_user: ", product.getString("usage_user"));
                } else {
                    productDetails.add(1,"0");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return productDetails;
        }

        /**
         * Worked example with a local "successlogin" of 5: success "0" creates a record with usage
         * "0"; a server usage of 2 sends 5 through SaveProductDetails; a server usage of 7 stores
         * 7 locally; a usage of 5 changes nothing. The larger of the two counts wins, except that
         * a missing record is created with 0 and the local count stays as it is.
         */
        @Override
        protected void onPostExecute(ArrayList<String> details) {
            String success = details.get(0);
            // details.get(1) is either the server's usage_user or "0", and it must parse as an
            // integer.
            int usage = Integer.valueOf(details.get(1));
            Log.e("zms onPostExecute: ", success + " usage: " + usage);
            // The loading dialog is dismissed before SaveProductDetails can replace pDialog with
            // its own dialog.
            pDialog.dismiss();
            if (success.equals("0")) {
                new CreateNewProduct().execute(getMacAddress(getApplicationContext()), "0");
            }
            else if(usage<mainActivityFragment.loadPreferencesSuccessLoginRaspi("successlogin", getApplicationContext())){
                new SaveProductDetails().execute(getMacAddress(getApplicationContext()), mainActivityFragment.loadPreferencesSuccessLoginRaspi("successlogin", getApplicationContext())+"");
            }else if(usage>mainActivityFragment.loadPreferencesSuccessLoginRaspi("successlogin", getApplicationContext())){
                mainActivityFragment.savePreferencesSuccessLoginRaspi("successlogin", usage, getApplicationContext());
            }

        }

    }
    /**
     * CreateNewProduct registers this device on the server by POSTing user_mac_add and usage_user.
     * It returns "succes" or "hata" depending on the success field, or null on a JSON error.
     */
    class CreateNewProduct extends AsyncTask<String, String, String > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            String mac_name = args[0];
            String usage_user =args[1];

            String result=null;
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_mac_add", mac_name));
            params.add(new BasicNameValuePair("usage_user", usage_user));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(Parametreler.url_create_product,
                    "POST", params);

            // check log cat for response
            Log.d("Create Response", json.toString());

            // check for success tag
            try {
                int success = json.getInt("success");

                if (success == 1) {
                    result="succes";
                } else {
                    result="hata";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }


        protected void onPostExecute(String result) {
        }}

    /**
     * SaveProductDetails POSTs the local login count as usage_user for this MAC. The progress
     * dialog it opens is closed in onPostExecute, whatever the response.
     */
    class SaveProductDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This overwrites the shared pDialog field; GetProductDetails has already dismissed
            // its own dialog before starting this task.
            pDialog = new ProgressDialog(MainActivityLogin.this);
            pDialog.setMessage("Saving product ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            String mac_name = args[0];
            String usage_user = args[1];

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("user_mac_add", mac_name));
            params.add(new BasicNameValuePair("usage_user", usage_user));


            JSONObject json = jsonParser.makeHttpRequest(Parametreler.url_update_user_usage,
                    "POST", params);

            try {
                json.getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
        }
    }
    /**
     * Each method does nothing more once the activity is finishing; dontAllow and applicationError
     * both open the same dialog through showDialog(0).
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            Log.i("License", "Accepted!");

            // Should allow user access.
            licensed = true;
            checkingLicense = false;
            didCheck = true;
        }

        public void dontAllow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            Log.i("License", "Denied!");
            Log.i("License", "Reason for denial: " + reason);

            licensed = false;
            checkingLicense = false;
            didCheck = true;

            showDialog(0);
        }

        /**
         * Unlike dontAllow, an error keeps licensed true and didCheck false, and it logs the error
         * code before the finishing check.
         */
        public void applicationError(int errorCode) {
            Log.i("License", "Error: " + errorCode);

            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            licensed = true;
            checkingLicense = false;
            didCheck = false;
            showDialog(0);
        }
    }

    /**
     * onCreateDialog builds the dialog requested by showDialog(0). The id is not examined, so any
     * id yields this license dialog. The dialog cannot be cancelled, and any key event, including
     * Back, finishes the activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        return new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.unlicensed_dialog_title)).setMessage(getResources().getString(R.string.unlicensed_dialog_body)).setPositiveButton(getResources().getString(R.string.buy_button), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface v, int which) {
                // The buy button opens the store listing for this package and then closes the
                // login screen.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                startActivity(marketIntent);
                finish();
            }

        }).setNegativeButton(getResources().getString(R.string.quit_button), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface v, int which) {
                finish();
            }

        }).setNeutralButton(getResources().getString(R.string.retry_button), new DialogInterface.OnClickListener() {

            // The retry button starts a fresh license check through doCheck, which resets the
            // flags again.
            public void onClick(DialogInterface v, int which) {
                doCheck();
            }
        }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                Log.i("License", "Key Listener");
                finish();
                return true;
            }
        }).create();
    }

    /**
     * showCustomView appears when submitForm finds the allowance used up. Buy opens the store
     * listing for com.talterio.tooght; Cancel or any key finishes the activity. Retry reruns
     * GetKullanimIzni, and the refreshed allowance applies on the next login tap.
     */
    private void showCustomView() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_title)
                .customView(R.layout.dialog_product_use_time, true)
                .positiveText(R.string.buy_button)
                .neutralText(R.string.retry_button)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.talterio.tooght"));
                        startActivity(marketIntent);
                         finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        new GetKullanimIzni().execute();
                    }
                })
                .cancelable(false)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                        Log.i("License", "Key Listener");
                        finish();
                        return true;
                    }
                })
                .build();
        dialog.show();

    }

    //android.settings.ADD_ACCOUNT_SETTINGS
    private void startAddGoogleAccountIntent(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the caller passes the application context, not
        // an activity.
        Intent intent = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
        context.startActivity(intent);
    }

    /**
     * showCustomViewACCOUNT appears when no com.google account exists. Add opens the add-account
     * settings filtered to that type; Cancel or any key finishes the activity.
     */
    private void showCustomViewACCOUNT() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_account_message)
                .customView(R.layout.dialog_product_show_message, true)
                .positiveText(R.string.add_button)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startAddGoogleAccountIntent(getApplicationContext());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .cancelable(false)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                        Log.i("License", "Key Listener");
                        finish();
                        return true;
                    }
                })
                .build();
        // The message is set on the custom layout's text view after build and before show.
        show_dialog_message = dialog.getCustomView().findViewById(R.id.showMessage);
        show_dialog_message.setText(getResources().getString(R.string.dialog_account_message));
        dialog.show();

    }

    /**
     * ConnectionSSHRaspiAsync opens an SSH session on port 22 with the given user name and
     * password. It runs Parametreler.setCommandKill and then Parametreler.setCommandStartPy in one
     * exec channel, and on success starts MainActivityFragment with the connection details. The
     * fourth parameter, the port, is not used for SSH and is only passed on.
     */
    class ConnectionSSHRaspiAsync extends AsyncTask<String, Void, String[]> {
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(MainActivityLogin.this, getResources().getString(R.string.progress_baglaniyor), getResources().getString(R.string.progress_lutfen_bekle), true);
            progressDialog.setCanceledOnTouchOutside(true);

        }

        @Override
        protected String[] doInBackground(String... params) {
            String username = params[0];
            String password = params[1];
            String hostIP = params[2];
            Session session = null;
            try {

                JSch ssh = new JSch();
                session = ssh.getSession(username, hostIP, 22);
                session.setPassword(password);
                Properties prop = new Properties();
                // With StrictHostKeyChecking set to "no", JSch connects to a host whose key it has
                // not seen before instead of failing.
                prop.put("StrictHostKeyChecking", "no");
                session.setConfig(prop);
                // Both the session and the channel use a 1000 ms connect timeout, so an
                // unreachable host fails quickly and the task returns null.
                session.connect(1000);
                ChannelExec channel = (ChannelExec) session.openChannel("exec");
                // The commands are joined with "; ", so the second runs after the first whatever
                // the first one's exit status.
                channel.setCommand(Parametreler.setCommandKill + "; " + Parametreler.setCommandStartPy);
                channel.setErrStream(System.err);
                InputStream in = channel.getInputStream();
                channel.connect(1000);
                channel.disconnect();
                Log.e("Exit code: ", channel.getExitStatus() + "");
            } catch (Exception e) {
                Log.e("sdcard-err2:", (e.getMessage() == null) ? "SD Card failed" : e.getMessage());
                Log.e("zms Error:", e+"");
                return null;
            } finally {
                if (session != null) session.disconnect();
            }
            return params;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result == null) {
                progressDialog.dismiss();
                showToast(getResources().getString(R.string.ssh_baglanti_hatasi));
                return;
            }
            String username = result[0];
            String password = result[1];
            String ip = result[2];
            String port = result[3];
            try
            {
                // This waits one second on the main thread before starting the next screen.
                Thread.sleep(1000);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            Intent intent = new Intent(MainActivityLogin.this,MainActivityFragment.class);
            intent.putExtra("ip",ip);
            // The port extra is passed as an int, so the saved port must be numeric or parseInt
            // throws.
            intent.putExtra("port",Integer.parseInt(port));
            intent.putExtra("username",username);
            intent.putExtra("password",password);
            startActivity(intent);
            // The dialog is dismissed only after startActivity, so it stays up until the next
            // screen is launched.
            progressDialog.dismiss();
        }

        /**
         * When the task is cancelled, onPostExecute does not run, so the progress dialog is closed
         * here.
         */
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }
    }

    /**
     * MyTextWatcher re-validates a field on every edit, so its error appears or clears while the
     * user types. The SSID field has no watcher and is checked only on submit.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_ip:
                    validateIp();
                    break;

                case R.id.input_raspi_username:
                    validateUserName();
                    break;
                case R.id.input_password:
                    validatePassword();
                    break;
            }
        }
    }

}
