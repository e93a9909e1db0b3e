/*
 * Counts successful logins. Each creation of this activity reads the int under successlogin in the
 * default shared preferences (0 when absent) and writes it back one higher.
 */
package com.talterio.tooght.demo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;

// Opened by the login with the extras ip, port (int), username and password in its intent.
public class MainActivityFragment extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreation, as on rotation, runs onCreate again and so adds one more to the count.
        savePreferencesSuccessLoginRaspi("successlogin", loadPreferencesSuccessLoginRaspi("successlogin", this) + 1, this);
    }

    public int loadPreferencesSuccessLoginRaspi(String key, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(key, 0);
    }

    public void savePreferencesSuccessLoginRaspi(String key, int value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit writes at once, so the new count is stored before onCreate returns.
        editor.commit();
    }
}
