package com.dalrivex.dalrivex_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CrawlServer;

/**
 * Each test is a fresh start of the app on a new device, near the Chicago bars of the server
 * replacement: the managers start empty and DalriVexApp.onCreate runs again with the device id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final double LAT = 41.9200;
    static final double LNG = -87.6500;

    protected DalriVexApp app;
    protected String device;
    /** The main screen that openMain started; recreate() turns the device as a rotation does. */
    protected ActivityController<MainActivity> mainController;

    @BeforeClass
    public static void startServer() throws Exception {
        CrawlServer.start(BuildConfig.API_URL);
    }

    @Before
    public void launch() throws Exception {
        app = (DalriVexApp) RuntimeEnvironment.getApplication();
        setPosition(LAT, LNG);
        device = UUID.randomUUID().toString();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        relaunch();
    }

    /** Starts the app as a new process would: no manager survives, and the app creates them again. */
    protected void relaunch() throws Exception {
        forgetManagers();
        app.onCreate();
    }

    protected static void forgetManagers() throws Exception {
        for (Class<?> manager : new Class<?>[] {UserManager.class, MyCrawlsManager.class, MyCrawlLocationManager.class,
                MessageManager.class, FindCrawlManager.class, PersonLocationManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected void setPosition(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until the condition holds: the app's HTTP tasks answer in the background. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Signs this device up through UserManager, as StartActivity does. */
    protected User signUp(String alias) throws InterruptedException {
        waitFor("the device lookup", () -> UserManager.getInstance().getErrorMsg() == null);
        UserManager.getInstance().createUser(alias);
        waitFor("the new user", () -> UserManager.getInstance().getUser() != null
                && UserManager.getInstance().getUser().getUserId() != 0);
        return UserManager.getInstance().getUser();
    }

    /** Signs up and joins the crawl through UserManager, as the Join button does. */
    protected User onCrawl(String alias, int key) throws InterruptedException {
        signUp(alias);
        UserManager.getInstance().joinCrawl(key);
        waitFor("the joined crawl", () -> MyCrawlsManager.getInstance().getCrawl() != null
                && MyCrawlsManager.getInstance().getCrawl().getCrawlId() == key);
        return UserManager.getInstance().getUser();
    }

    protected MainActivity openMain() throws InterruptedException {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        waitFor("the first screen", () -> main.getFragmentManager().findFragmentById(R.id.content_frame) != null);
        return main;
    }

    /** Types the text into the latest dialog's field and presses its positive button. */
    protected static void answerDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the camera or the gallery gives: a small JPEG at that place. */
    protected static void writePhoto(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Another device, talking to the server directly. */
    protected static JsonElement call(String path, String json) {
        return JsonParser.parseString(http(path, json));
    }

    protected static String http(String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.API_URL + path).openConnection();
            if (json != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Has the server answer every request under the path with this status, until the context is removed. */
    protected static HttpContext answer(String path, int status, String body) throws Exception {
        Field server = CrawlServer.class.getDeclaredField("server");
        server.setAccessible(true);
        return ((HttpServer) server.get(null)).createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** This device's user as the server holds it. */
    protected JsonObject stored() {
        return call("CrawlUserSettings?id=" + device, null).getAsJsonObject();
    }

    /** Another user on the crawl, who shares their location; returns its id. */
    protected int otherCrawler(String alias, int key) {
        return call("CrawlUserSettings", "{\"UserDeviceUID\":\"" + alias + device + "\",\"Alias\":\"" + alias
                + "\",\"ShareLocation\":1,\"CrawlKeyId\":" + key + "}").getAsJsonObject().get("UserId").getAsInt();
    }

    /** A crawl made by another user, with two stops in Chicago, the first at 21:30. */
    protected static int otherCrawl(String name, int isPrivate) {
        JsonObject crawl = (JsonObject) call("PubCrawls", "{\"Name\":\"" + name + "\",\"StartTime\":\"2030-06-01T21:30:00\","
                + "\"IsPrivate\":" + isPrivate + ",\"LocationName\":\"Chicago, Illinois\",\"Organizer\":\"Ann\",\"Theme\":\"Hats\","
                + "\"CrawlLocations\":[{\"Name\":\"The Tapped Keg\",\"Latitude\":41.9214,\"Longitude\":-87.6513,"
                + "\"StartTimeOffsetMin\":0,\"SequenceNum\":1},{\"Name\":\"Halsted Hideaway\",\"Latitude\":41.9187,"
                + "\"Longitude\":-87.6489,\"StartTimeOffsetMin\":180,\"SequenceNum\":2}]}");
        return crawl.get("CrawlKeyId").getAsInt();
    }
}
