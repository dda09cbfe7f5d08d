/*
 * Checks the Crawlers Map screen, drawer entry 3, through the GoogleMap the map fragment returns;
 * the helpers read its markers and polylines directly. The first test covers stop and crawler
 * markers, the alias search from the menu, repeated redraws and a rotation. The second covers a
 * crawl with no stops.
 */
package com.dalrivex.dalrivex_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CrawlersMapTest extends AppTestBase {

    private static GoogleMap map(MainActivity main) {
        return ((MapFragment) main.getFragmentManager().findFragmentById(R.id.crawlersMap)).getMap();
    }

    private static long count(GoogleMap map, String title) {
        return map.markers.stream().filter(m -> title.equals(m.getTitle())).count();
    }

    /**
     * Finds a marker by both title and icon resource, since the same crawler is drawn with a blue
     * icon and, after a search, a purple one.
     */
    private static Marker marker(GoogleMap map, String title, int icon) {
        return map.markers.stream().filter(m -> title.equals(m.getTitle()) && m.icon.resourceId == icon)
                .findFirst().orElse(null);
    }

    /**
     * Opens the search dialog from the action bar and submits the alias.
     */
    private static void search(MainActivity main, String alias) {
        shadowOf(main).clickMenuItem(R.id.action_search);
        answerDialog(alias);
    }

    @Test
    public void drawsTheStopsAndAnotherSharingCrawlerAndFindsThemByAlias() throws Exception {
        int key = otherCrawl("Map Crawl", 0);
        int greta = otherCrawler("Greta", key);
        call("PersonLocations", "{\"UserId\":" + greta + ",\"Latitude\":41.93,\"Longitude\":-87.64}");
        onCrawl("Hugo", key);
        MainActivity main = openMain();
        main.SelectItem(3);
        waitFor("the map", () -> main.getFragmentManager().findFragmentById(R.id.crawlersMap) != null);
        GoogleMap map = map(main);
        // The crawler who shared a position appears with the blue icon. The first stop is green
        // and the last stop red.
        waitFor("Greta on the map", () -> marker(map, "Greta", R.drawable.ic_action_locate_person_blue) != null);
        assertTrue(marker(map, "The Tapped Keg", R.drawable.ic_dalrivex_green) != null);
        assertTrue(marker(map, "Halsted Hideaway", R.drawable.ic_dalrivex_red) != null);

        Marker blue = marker(map, "Greta", R.drawable.ic_action_locate_person_blue);
        // A lowercase part of the alias is enough. The blue marker is removed, a purple one with
        // its info window open takes its place, and the camera centres on her latitude at zoom 12.
        search(main, "gre");
        Marker purple = marker(map, "Greta", R.drawable.ic_action_locate_person_purple);
        assertTrue(purple.infoWindowShown);
        assertTrue(blue.removed);
        assertEquals(41.93, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(12, map.getCameraPosition().zoom, 0);

        // An alias with no match gives a toast that names it.
        search(main, "Nobody");
        assertEquals("Could not locate Nobody", ShadowToast.getTextOfLatestToast());

        // Two more redraws must replace markers rather than add to them: still one marker per stop
        // and per crawler, and a single polyline.
        PersonLocationManager.getInstance().triggerObservable();
        PersonLocationManager.getInstance().triggerObservable();
        assertEquals(1, count(map, "The Tapped Keg"));
        assertEquals(1, count(map, "Greta"));
        assertEquals(1, map.polylines.size());

        // Recreating the activity, as a rotation does, builds a new map fragment. It must draw
        // each marker once and still answer searches.
        mainController.recreate();
        MainActivity turned = mainController.get();
        waitFor("the map after a rotation", () -> turned.getFragmentManager().findFragmentById(R.id.crawlersMap) != null
                && marker(map(turned), "Greta", R.drawable.ic_action_locate_person_blue) != null);
        assertEquals(1, count(map(turned), "The Tapped Keg"));
        search(turned, "gre");
        assertTrue(marker(map(turned), "Greta", R.drawable.ic_action_locate_person_purple) != null);
    }

    @Test
    public void aCrawlWithoutStopsStillShowsItsCrawlers() throws Exception {
        // A private crawl created with an empty stop list and no start time.
        int key = call("PubCrawls", "{\"Name\":\"Empty\",\"IsPrivate\":1,\"CrawlLocations\":[]}")
                .getAsJsonObject().get("CrawlKeyId").getAsInt();
        int greta = otherCrawler("Greta", key);
        call("PersonLocations", "{\"UserId\":" + greta + ",\"Latitude\":41.93,\"Longitude\":-87.64}");
        onCrawl("Ned", key);
        // The stop list must have loaded, empty, before the screen opens, so the single marker
        // counted below is the crawler and not a stop.
        waitFor("no stops", () -> MyCrawlLocationManager.getInstance().getCrawlLocations() != null);
        MainActivity main = openMain();
        main.SelectItem(3);
        waitFor("Greta on the map", () -> main.getFragmentManager().findFragmentById(R.id.crawlersMap) != null
                && marker(map(main), "Greta", R.drawable.ic_action_locate_person_blue) != null);
        assertEquals(1, map(main).markers.size());
    }
}
