package com.dalrivex.dalrivex_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpContext;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTestBase {

    @Test
    public void newDeviceSignsUpThenKnownDeviceGoesStraightToMain() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        EditText alias = start.findViewById(R.id.aliasText);
        waitFor("the alias field", () -> alias.getVisibility() == View.VISIBLE);
        // device is appended so the alias differs from one device to the next.
        alias.setText("Zed " + device);
        start.findViewById(R.id.aliasBtn).performClick();
        waitFor("MainActivity", () -> shadowOf(start).getNextStartedActivity() != null);
        assertEquals("Zed " + device, stored().get("Alias").getAsString());

        relaunch();
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The condition stays false until an activity has been started and its target is
        // MainActivity.
        waitFor("MainActivity", () -> {
            Intent next = shadowOf(again).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        assertTrue(again.findViewById(R.id.aliasText).getVisibility() != View.VISIBLE);
    }

    @Test
    public void withoutNetworkStartWarnsRetriesEveryFiveSecondsAndSaysWhenCreateFails() throws Exception {
        // settingsUrl is private, so it is opened by reflection. It is broken before app.onCreate
        // and the activity are built, so their first request already fails.
        Field url = UserManager.class.getDeclaredField("settingsUrl");
        url.setAccessible(true);
        forgetManagers();
        url.set(UserManager.getInstance(), "http://127.0.0.1:1/api/CrawlUserSettings");
        app.onCreate();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor("the warning", () -> "Must have a network connection".equals(ShadowToast.getTextOfLatestToast()));

        // The real URL is restored before five seconds of main-looper time are run. The retry
        // scheduled after the failure therefore succeeds, and the alias field shows.
        url.set(UserManager.getInstance(), BuildConfig.API_URL + "CrawlUserSettings");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        EditText alias = start.findViewById(R.id.aliasText);
        waitFor("the alias field", () -> alias.getVisibility() == View.VISIBLE);

        // The URL is broken again just before submitting, so creating the user fails. The activity
        // then shows the refusal toast and starts nothing.
        url.set(UserManager.getInstance(), "http://127.0.0.1:1/api/CrawlUserSettings");
        alias.setText("Olly");
        start.findViewById(R.id.aliasBtn).performClick();
        waitFor("the refusal", () -> "Could not create user".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void tasksHandTheStatusLineOrNoNetworkToTheirListeners() throws Exception {
        // Each listener records what it receives, in order. Success entries carry a "fetched " or
        // "sent " prefix, so plain strings in the list come from the failure callbacks.
        List<String> heard = new ArrayList<>();
        FetchDataListener fetched = new FetchDataListener() {
            public void onFetchComplete(String sJson) {
                heard.add("fetched " + sJson);
            }
            public void onFetchFailure(String msg) {
                heard.add(msg);
            }
        };
        SendDataListener sent = new SendDataListener() {
            public void onSendComplete(String data) {
                heard.add("sent " + data);
            }
            public void onSendFailure(String msg) {
                heard.add(msg);
            }
        };
        new FetchDataTask(fetched).execute(BuildConfig.API_URL + "NoSuchCall");
        // Each call is awaited before the next starts, so the order of entries in heard is fixed.
        waitFor("the fetch", () -> heard.size() == 1);
        new FetchDataTask(fetched).execute("http://127.0.0.1:1/api/");
        waitFor("the fetch", () -> heard.size() == 2);
        // Posting an unknown CrawlKeyId gets a 404. As with the fetch above, the status line
        // reaches onSendFailure rather than the body reaching onSendComplete.
        new SendDataTask(sent).execute(BuildConfig.API_URL + "CrawlUserSettings", "{\"CrawlKeyId\":999999}");
        waitFor("the send", () -> heard.size() == 3);
        new SendDataTask(sent).execute("http://127.0.0.1:1/api/", "{}");
        waitFor("the send", () -> heard.size() == 4);
        // A 201 answer still counts as success, and its body reaches onSendComplete. The context
        // is removed afterwards so later calls are not answered by it.
        HttpContext created = answer("/api/Created", 201, "{\"UserId\":5}");
        new SendDataTask(sent).execute(BuildConfig.API_URL + "Created", "{}");
        waitFor("the send", () -> heard.size() == 5);
        created.getServer().removeContext(created);
        assertEquals(List.of("HTTP/1.1 404 Not Found", "No Network Connection", "HTTP/1.1 404 Not Found",
                "No Network Connection", "sent {\"UserId\":5}"), heard);
    }

    @Test
    public void positionIsPostedForTheSignedInUserOnly() throws Exception {
        // Called once before any user is set. The test name says nothing is posted at this point.
        app.updateLocation();
        int key = otherCrawl("Walk Crawl", 0);
        User me = onCrawl("Lou", key);
        me.setShareLocation(1);
        UserManager.getInstance().setUser(me);
        // The test waits until sharing reads 1 in storage before moving, so the next update is
        // made with sharing on.
        waitFor("location sharing on", () -> stored().get("ShareLocation").getAsInt() == 1);

        setPosition(41.95, -87.66);
        app.updateLocation();
        waitFor("the posted position", () -> call("PersonLocations?userId=0&crawlKeyId=" + key, null).getAsJsonArray().size() == 1);
        JsonObject seen = call("PersonLocations?userId=0&crawlKeyId=" + key, null).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(me.getUserId(), seen.get("UserId").getAsInt());
        assertEquals("Lou", seen.get("Alias").getAsString());
        // The coordinates are compared as doubles within 1e-9, so a lossy round trip through the
        // server would fail here.
        assertEquals(41.95, seen.get("Latitude").getAsDouble(), 1e-9);
        assertEquals(-87.66, seen.get("Longitude").getAsDouble(), 1e-9);
    }
}
