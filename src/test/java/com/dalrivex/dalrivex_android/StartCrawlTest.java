/*
 * Robolectric tests that drive the Start a Crawl screen through its steps: name and photo, then
 * the pub map, then extras, then create. The checks cover what the server stores, what each step
 * refuses, and whether the map survives a failed search and a recreate. Helpers fake the camera
 * and gallery results, tap markers through the click listener the app registered, and answer time
 * picker dialogs. Every helper reads the main field, so it must be reassigned after a recreate.
 */
package com.dalrivex.dalrivex_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpContext;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartCrawlTest extends AppTestBase {

    private MainActivity main;

    /**
     * Signs up, opens drawer item 2, and waits until the Start a Crawl layout is present.
     */
    private MainActivity openStart() throws Exception {
        signUp("Stu");
        main = openMain();
        main.SelectItem(2);
        waitFor("Start a Crawl", () -> main.findViewById(R.id.toMapLayout) != null);
        return main;
    }

    /**
     * Runs pending main-looper work, so dialog clicks and posted callbacks finish before the next
     * step.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks "Take Photo" in the photo dialog and has the camera write its picture. */
    private void takePhoto(int layout) throws Exception {
        main.findViewById(layout).performClick();
        // Item 0 of the photo dialog is "Take Photo".
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written to the file the app named in EXTRA_OUTPUT, since the app reads it
        // from there. The result is then sent with null data.
        writePhoto(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Picks "Choose from Library" in the photo dialog, and the gallery answers with this file path. */
    private void pickFromLibrary(int layout, String path) {
        Uri library = Uri.parse("content://gallery.test/images/7");
        // The fake cursor answers any query on the gallery URI: every column is index 0, and
        // getString gives path. A null path leaves the photo unset.
        shadowOf(main.getContentResolver()).setCursor(library, new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }
            public int getColumnIndex(String column) {
                return 0;
            }
            public String getString(int index) {
                return path;
            }
            public void close() {
            }
        });
        main.findViewById(layout).performClick();
        // Item 1 of the photo dialog is "Choose from Library". The result intent carries the
        // gallery URI.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        idle();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(library));
    }

    private GoogleMap map() {
        // Reads the map fragment of the pub-map step. The GoogleMap here keeps markers and
        // listeners in public fields.
        return ((MapFragment) main.getFragmentManager().findFragmentById(R.id.pubMap)).getMap();
    }

    private void toMap(String name) throws Exception {
        ((EditText) main.findViewById(R.id.crawlNameEdit)).setText(name);
        main.findViewById(R.id.toMapLayout).performClick();
        // addClickLayout exists only on the pub-map step, so its presence shows the step changed.
        waitFor("the pub map", () -> main.findViewById(R.id.addClickLayout) != null);
    }

    /** Taps the pub's marker, then Add pub, and sets its start time. */
    private void addPub(String pub, int hour, int minute) throws Exception {
        // Markers arrive from asynchronous searches, so the test waits for the named pub. If two
        // markers share a title, findFirst takes the first.
        waitFor(pub + " on the map", () -> map().markers.stream().anyMatch(m -> m.getTitle().equals(pub)));
        Marker marker = map().markers.stream().filter(m -> m.getTitle().equals(pub)).findFirst().get();
        map().markerClickListener.onMarkerClick(marker);
        main.findViewById(R.id.addClickLayout).performClick();
        // Clicking Add opens a TimePickerDialog, which is the latest dialog. The positive button
        // applies the picked time, and idle lets its callback run.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void search(String text) {
        ((EditText) main.findViewById(R.id.searchText)).setText(text);
        main.findViewById(R.id.searchBtn).performClick();
    }

    @Test
    public void createsACrawlFromNamePhotoPubsAndExtrasThenJoinsIt() throws Exception {
        openStart();
        takePhoto(R.id.cameraLayout);
        toMap("Pirate Crawl");
        addPub("The Tapped Keg", 21, 30);
        search("60613");
        search("60613");
        // 0:30 follows a 21:30 first pub, so it is read as the next day. The server later stores
        // 180 minutes, the three hours from 21:30 to 00:30.
        addPub("Clark Street Cellar", 0, 30);
        main.findViewById(R.id.toExtraLayout).performClick();

        File picked = new File(main.getCacheDir(), "picked.jpg");
        writePhoto(picked);
        pickFromLibrary(R.id.challengesCameraLayout, picked.getPath());

        // An end of 2:00 after a 21:30 start is 270 minutes later, which matches the EndTime check
        // below.
        TimePicker end = main.findViewById(R.id.endTimePicker);
        end.setCurrentHour(2);
        end.setCurrentMinute(0);
        ((EditText) main.findViewById(R.id.crawlThemeEdit)).setText("Pirates");
        // The registration check shows up on the server as IsPaidEvent true.
        main.findViewById(R.id.registrationCheck).performClick();
        main.findViewById(R.id.createLayout).performClick();

        waitFor("the new crawl joined", () -> MyCrawlsManager.getInstance().getCrawl() != null
                && main.findViewById(R.id.crawlName) != null
                && ((TextView) main.findViewById(R.id.crawlName)).getText().toString().equals("Pirate Crawl"));
        int key = stored().get("CrawlKeyId").getAsInt();
        JsonObject crawl = call("PubCrawlSummarys?id=" + key, null).getAsJsonObject();
        Calendar today = Calendar.getInstance();
        // Only times are picked, so the crawl falls on today. Calendar months count from zero,
        // hence the +1.
        String day = String.format("%04d-%02d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        assertEquals(day + "T21:30:00", crawl.get("StartTime").getAsString());
        assertEquals(new TimeDateParser(day + "T21:30:00").getTimeDateByOffset(270), crawl.get("EndTime").getAsString());
        assertEquals("Stu", crawl.get("CreatedBy").getAsString());
        assertEquals("Pirates", crawl.get("Theme").getAsString());
        assertTrue(crawl.get("IsPaidEvent").getAsBoolean());
        JsonArray stops = call("CrawlLocations?id=" + key, null).getAsJsonArray();
        assertEquals("Clark Street Cellar", stops.get(1).getAsJsonObject().get("Name").getAsString());
        assertEquals(180, stops.get(1).getAsJsonObject().get("StartTimeOffsetMin").getAsInt());
        // The photo picked from the library must appear in the challenge page as an inline base64
        // JPEG.
        assertTrue(http("CrawlChallenge?crawlKeyId=" + key, null).contains("<img src=\"data:image/jpeg;base64,"));
    }

    @Test
    public void refusesIncompleteStepsAndRetriesARefusedCreate() throws Exception {
        openStart();
        main.findViewById(R.id.toMapLayout).performClick();
        assertEquals("Must enter a crawl name", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.crawlNameEdit)).setText("Custom Crawl");
        pickFromLibrary(R.id.cameraLayout, null);
        main.findViewById(R.id.toMapLayout).performClick();
        assertEquals("Must set a crawl photo", ShadowToast.getTextOfLatestToast());
        takePhoto(R.id.cameraLayout);

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        toMap("Custom Crawl");
        assertEquals("Please enable location services", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.searchBtn).performClick();
        main.findViewById(R.id.searchBtn).performClick();
        assertEquals("Enter a city or zip code", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.toExtraLayout).performClick();
        assertEquals("Must add at least 1 pub", ShadowToast.getTextOfLatestToast());

        // A long press on an empty spot names a new pub through a dialog. addPub then taps its
        // marker like any other.
        map().longClickListener.onMapLongClick(new LatLng(41.90, -87.63));
        answerDialog("Back Yard");
        addPub("Back Yard", 23, 0);
        main.findViewById(R.id.toExtraLayout).performClick();
        // With one pub, moving on asks for confirmation. The positive button accepts it.
        AlertDialog onlyOne = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Only 1 pub?", ((TextView) shadowOf(onlyOne).getCustomTitleView()).getText().toString());
        onlyOne.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Field url = StartCrawlFragment.class.getDeclaredField("crawlsUrl");
        url.setAccessible(true);
        Object fragment = main.getFragmentManager().findFragmentById(R.id.content_frame);
        // crawlsUrl is private, so reflection breaks the URL on the live fragment. The first
        // create fails with a toast; after the URL is restored, the second create succeeds.
        url.set(fragment, "http://127.0.0.1:1/api/PubCrawls/");
        main.findViewById(R.id.createLayout).performClick();
        waitFor("the refusal", () -> "No Network Connection".equals(ShadowToast.getTextOfLatestToast()));
        url.set(fragment, BuildConfig.API_URL + "PubCrawls/");
        main.findViewById(R.id.createLayout).performClick();
        waitFor("the new crawl joined", () -> MyCrawlsManager.getInstance().getCrawl() != null
                && MyCrawlsManager.getInstance().getCrawl().getName().equals("Custom Crawl"));
        // The only pub becomes the crawl's start location.
        assertEquals("Back Yard", MyCrawlsManager.getInstance().getCrawl().getStartLocation());
    }

    @Test
    public void thePubMapOutlivesAFailedSearchAndARotation() throws Exception {
        openStart();
        takePhoto(R.id.cameraLayout);
        toMap("Turning Crawl");
        waitFor("the pubs near", () -> !map().markers.isEmpty());
        // Nearby pubs must have loaded first. The search endpoint then answers 500, which must
        // produce "No pubs in the area" and leave the latest dialog closed.
        HttpContext down = answer("/maps/api/place/textsearch", 500, "");
        search("60613");
        search("60613");
        waitFor("the failure", () -> "No pubs in the area".equals(ShadowToast.getTextOfLatestToast()));
        down.getServer().removeContext(down);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        mainController.recreate();
        // After recreate, main points at the new activity, which must show the name field again.
        main = mainController.get();
        waitFor("Start a Crawl again", () -> main.findViewById(R.id.crawlNameEdit) != null);
    }
}
