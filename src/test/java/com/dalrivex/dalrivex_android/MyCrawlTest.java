/*
 * Robolectric tests of the crawl screen that MainActivity shows once a user is on a crawl. Each
 * test builds a crawl, puts a user on it, opens MainActivity and then polls with waitFor before
 * asserting, because the summary, stop list and map markers arrive from background loads after the
 * activity exists. The first test also covers a recreate and leaving the crawl. The other two
 * cover the adapter reusing a row for a middle stop, and the SMS invite carrying the crawl key.
 */
package com.dalrivex.dalrivex_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;

public class MyCrawlTest extends AppTestBase {

    /**
     * Reads a TextView's text by view id. The cast throws ClassCastException if the id belongs to
     * another kind of view.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCrawlItsStopsAndMapThenLeaves() throws Exception {
        int key = otherCrawl("Hat Crawl", 0);
        onCrawl("Mo", key);
        MainActivity main = openMain();
        GoogleMap map = ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getMap();
        ListView stops = main.findViewById(R.id.locationList);
        // The markers and the list adapter are filled separately, so the test waits for both
        // before asserting. Two markers means one for each of the crawl's two stops.
        waitFor("the stops on the map", () -> map.markers.size() == 2 && stops.getAdapter() != null);

        assertEquals(View.VISIBLE, main.findViewById(R.id.crawlData).getVisibility());
        assertEquals("Hat Crawl", text(main, R.id.crawlName));
        // The key shown on screen must be the same int that came back when the crawl was created.
        assertEquals(Integer.toString(key), text(main, R.id.crawlKey));
        assertEquals("9:30PM", text(main, R.id.startTime));
        assertEquals("June 1,", text(main, R.id.crawlDate));
        assertEquals("Chicago, Illinois", text(main, R.id.crawlLoc));
        assertEquals("Hats", text(main, R.id.crawlTheme));
        assertEquals("by Ann", text(main, R.id.crawlCreator));
        assertEquals("2", text(main, R.id.numPubs));
        assertEquals("1", text(main, R.id.activeCrawlers));
        assertEquals(View.GONE, main.findViewById(R.id.registrationLayout).getVisibility());

        // Builds the row for index 1, the last of the two stops, with no view to reuse. Its
        // 12:30AM is three hours after the 9:30PM start, so the time has run past midnight.
        View last = stops.getAdapter().getView(1, null, stops);
        assertEquals("12:30AM", ((TextView) last.findViewById(R.id.locTime)).getText().toString());
        assertEquals("Halsted Hideaway", ((TextView) last.findViewById(R.id.locName)).getText().toString());
        // The first stop's marker is green and the last is red. With only two stops there is no
        // middle marker; the next test checks the orange case.
        assertEquals(R.drawable.ic_dalrivex_green, map.markers.get(0).icon.resourceId);
        assertEquals(R.drawable.ic_dalrivex_red, map.markers.get(1).icon.resourceId);
        assertEquals("The Tapped Keg", map.markers.get(0).getTitle());
        // A single polyline is expected for the route through both stops.
        assertEquals(1, map.polylines.size());
        // The manager's own copy of the stops is loaded apart from the views, so it is polled on
        // its own.
        waitFor("the crawl's own stops", () -> MyCrawlsManager.getInstance().getCrawl().getCrawlLocations() != null
                && MyCrawlsManager.getInstance().getCrawl().getCrawlLocations().size() == 2);

        // recreate builds a new activity, as a rotation would. Views must be read from the new
        // instance, because the old main is destroyed.
        mainController.recreate();
        MainActivity turned = mainController.get();
        waitFor("the crawl after a rotation", () -> text(turned, R.id.crawlName).equals("Hat Crawl"));
        turned.findViewById(R.id.leaveCrawlLayout).performClick();
        // Leaving is only complete once the stored CrawlKeyId reads 0. After that, the content
        // frame must hold the find-a-crawl screen.
        waitFor("the server to hear of it", () -> stored().get("CrawlKeyId").getAsInt() == 0);
        assertTrue(turned.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FindCrawlFragment);
    }

    @Test
    public void aRecycledRowOfAMiddleStopIsOrange() throws Exception {
        // The crawl is posted straight to the PubCrawls call with three ordered stops, so one stop
        // sits between the first and the last.
        int key = call("PubCrawls", "{\"Name\":\"Three\",\"StartTime\":\"2030-06-01T20:00:00\",\"IsPrivate\":1,\"CrawlLocations\":["
                + "{\"Name\":\"A\",\"Latitude\":41.92,\"Longitude\":-87.65,\"SequenceNum\":1},"
                + "{\"Name\":\"B\",\"Latitude\":41.93,\"Longitude\":-87.65,\"SequenceNum\":2},"
                + "{\"Name\":\"C\",\"Latitude\":41.94,\"Longitude\":-87.65,\"SequenceNum\":3}]}")
                .getAsJsonObject().get("CrawlKeyId").getAsInt();
        onCrawl("Mia", key);
        MainActivity main = openMain();
        ListView stops = main.findViewById(R.id.locationList);
        waitFor("the stops", () -> stops.getAdapter() != null && stops.getAdapter().getCount() == 3);
        View first = stops.getAdapter().getView(0, null, stops);
        // Passing the first row back as convertView makes the adapter reuse it. The middle row
        // must then reset its ring to the orange drawable instead of keeping what the first row
        // set.
        View middle = stops.getAdapter().getView(1, first, stops);
        assertEquals(R.drawable.ic_dalrivex_orange,
                shadowOf(((ImageView) middle.findViewById(R.id.img_marker_ring)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void invitationTextCarriesTheKey() throws Exception {
        int key = otherCrawl("Invite Crawl", 1);
        onCrawl("Ivy", key);
        MainActivity main = openMain();
        waitFor("the crawl", () -> text(main, R.id.crawlName).equals("Invite Crawl"));
        shadowOf(main).clickMenuItem(R.id.action_invite);
        // The invite must start an activity with an "sms:" data URI, and its sms_body must contain
        // the crawl key.
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("enter crawl key: " + key));
    }
}
