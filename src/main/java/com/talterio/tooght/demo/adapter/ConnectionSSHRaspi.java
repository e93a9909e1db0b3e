/*
 * Runs a single shell command on a remote machine over SSH, off the main thread, and starts doing
 * so as soon as the object is constructed. The constructor keeps the credentials, host, command
 * and port, then passes them to a background task in a fixed order that the task reads back by
 * index. The task opens a password session on port 22, runs the command on an exec channel and
 * returns a list of the hostname and port string, which is logged when the task finishes.
 */
package com.talterio.tooght.demo.adapter;

import android.os.AsyncTask;
import android.util.Log;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Properties;

public class ConnectionSSHRaspi {
    private String username;
    private String password;
    private String hostname;
    private String serverPort;
    private String setStringCommand;
    private Socket socket;
    public ConnectionSSHRaspi(String username, String password, String hostname,String setStringCommand,String serverPort) {
        this.username = username;
        this.password = password;
        this.hostname = hostname;
        this.serverPort = serverPort;
        this.setStringCommand = setStringCommand;

        // Starting the task here means every new instance opens its own connection. The argument
        // order (username, password, hostname, command, port) must match the indexes read in
        // doInBackground.
        new ConnectionSSHRaspiAsync().execute( username,  password,  hostname,setStringCommand,serverPort);

    }

    private class ConnectionSSHRaspiAsync extends AsyncTask<String, Void, ArrayList<String>>{
        private Exception exception;

        /**
         * Index 0 holds the hostname and index 1 the port string. Both are added before
         * connecting, so the list still has two entries when the connection fails.
         */
        ArrayList<String> veriler = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {

            Session session = null;
            try {
                String username = params[0];
                String password = params[1];
                String hostname = params[2];
                String serverPort = params[4];

                veriler.add(0, hostname);
                veriler.add(1, serverPort);

                JSch jsch = new JSch();
                Log.d("zms",username +" "+hostname+" ");
                // Port 22 is fixed here, so the serverPort value only ends up in the result list.
                session = jsch.getSession(username, hostname, 22);
                session.setPassword(password);
                Properties config = new Properties();
                // With this set to "no", connect does not reject a host whose key is not already
                // known.
                config.put("StrictHostKeyChecking", "no");
                session.setConfig(config);
                session.connect();
                ChannelExec channelssh = (ChannelExec) session.openChannel("exec");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                channelssh.setOutputStream(baos);
                channelssh.setCommand(params[3]);
                channelssh.connect();
                channelssh.disconnect();
            } catch (Exception e) {
                Log.e("sdcard-err2:", (e.getMessage() == null) ? "SD Card failed" : e.getMessage());
                Log.e("zms Error:",""+e);
            } finally {
                // Runs on success and on failure, so the session is closed either way.
                if (session != null) session.disconnect();
            }

            return veriler;
        }

        @Override
        protected void onPostExecute(ArrayList<String> feed) {
            // Index 1 is the port string added in doInBackground.
            Log.d("zms onPostExecute 1",""+feed.get(1));


        }

    }


}
