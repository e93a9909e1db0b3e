/*
 * Tests the app's exchange with RobotWebService, started with an allowance of 3 on the urlHost
 * port, and the JSONParser requests that it answers. Each test gets a fresh service, so usage
 * starts empty.
 */
package com.talterio.tooght.demo;

import static com.talterio.tooght.demo.TestHost.*;
import static org.junit.Assert.*;

import com.talterio.tooght.demo.adapter.JSONParser;
import com.talterio.tooght.demo.adapter.Parametreler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import stubs.RobotWebService;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private RobotWebService service;

    @Before
    public void startService() throws Exception {
        service = new RobotWebService(URI.create(System.getProperty("urlHost")).getPort(), 3);
        wifi("robotnet");
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void allowanceIsStoredAtStart() throws Exception {
        launch();
        // Start-up fetches the allowance and stores it as the string 3 under kulHakki.
        waitFor(() -> "3".equals(prefs().getString("kulHakki", null)));
    }

    @Test
    public void usageIsSyncedWithTheServerByMac() throws Exception {
        launch();
        // A first launch registers this MAC with usage 0.
        waitFor(() -> service.usage.containsKey(MAC));
        assertEquals(0, (int) service.usage.get(MAC));

        // With the local count (4) above the server's (1), launch raises the server to 4; with the
        // server's (6) above the local count, launch copies 6 into successlogin.
        service.usage.put(MAC, 1);
        prefs().edit().putInt("successlogin", 4).commit();
        launch();
        waitFor(() -> service.usage.get(MAC) == 4);

        service.usage.put(MAC, 6);
        launch();
        waitFor(() -> prefs().getInt("successlogin", 0) == 6);
    }

    @Test
    public void jsonParserPostsFormsAndGetsQueries() throws Exception {
        JSONParser parser = new JSONParser();
        // The value a b&c tests encoding, since an unencoded & would split off a second pair.
        List<NameValuePair> device = Arrays.asList(new BasicNameValuePair("user_mac_add", "a b&c"),
                new BasicNameValuePair("usage_user", "7"));
        assertEquals(1, parser.makeHttpRequest(Parametreler.url_create_product, "POST", device).getInt("success"));
        // A GET with only the MAC reads back usage 7, stored by the POST, as a string.
        JSONObject reply = parser.makeHttpRequest(Parametreler.url_product_details, "GET", device.subList(0, 1));
        assertEquals(1, reply.getInt("success"));
        assertEquals("7", reply.getJSONArray("product").getJSONObject(0).getString("usage_user"));
    }
}
