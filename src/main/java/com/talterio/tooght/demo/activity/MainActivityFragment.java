package com.talterio.tooght.demo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;

public class MainActivityFragment extends ActionBarActivity {
    private String ip, username, password;
    private int port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        ip = extras.getString("ip");
        port = extras.getInt("port");
        username = extras.getString("username");
        password = extras.getString("password");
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
        editor.commit();
    }
}
