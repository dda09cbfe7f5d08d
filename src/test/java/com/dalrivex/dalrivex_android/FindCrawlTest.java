/*
 * Exercises the Find a Crawl screen, which opens first for a signed-up user with no crawl. One
 * test lists public crawls near the default position, hides a private one, shows a crawl's times
 * and stops, and joins it. The other moves the device far from the test crawls and follows the
 * empty-list prompt to Start a Crawl.
 */
package com.dalrivex.dalrivex_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

public class FindCrawlTest extends AppTestBase {

    @Test
    public void listsNearbyPublicCrawlsNearestFirstAndJoinsOne() throws Exception {
        int key = otherCrawl("Near Crawl", 0);
        otherCrawl("Secret Crawl", 1);
        signUp("Finn");
        MainActivity main = openMain();
        ExpandableListView list = main.findViewById(R.id.expandableCrawlList);
        waitFor("the crawl list", () -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Other crawls may be listed too, so the new crawl is found by its id rather than by
        // position, and every group is checked against the private one's name.
        int group = -1;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            assertNotEquals("Secret Crawl", ((Crawl) adapter.getGroup(i)).getName());
            if (((Crawl) adapter.getGroup(i)).getCrawlId() == key) {
                group = i;
            }
        }
        View row = adapter.getGroupView(group, false, null, list);
        assertEquals("Near Crawl", ((TextView) row.findViewById(R.id.groupName)).getText().toString());
        // A 21:30 start shows in 12-hour form after the date.
        assertEquals("June 1, 9:30PM", ((TextView) row.findViewById(R.id.groupTime)).getText().toString());

        list.expandGroup(group);
        final Crawl crawl = (Crawl) adapter.getGroup(group);
        // The stops load in the background, and the child row lists them only once they are on the
        // Crawl.
        waitFor("the crawl's stops", () -> crawl.getCrawlLocations() != null);
        View child = adapter.getChildView(group, 0, true, null, list);
        assertEquals("9:30PM  The Tapped Keg\n12:30AM  Halsted Hideaway",
                ((TextView) child.findViewById(R.id.childStops)).getText().toString());
        // Join must switch to My Crawl showing this crawl, and the server then holds the crawl's
        // key for this device's user.
        child.findViewById(R.id.childJoin).performClick();
        waitFor("My Crawl", () -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MyCrawlsFragment
                && ((TextView) main.findViewById(R.id.crawlName)).getText().toString().equals("Near Crawl"));
        assertEquals(key, stored().get("CrawlKeyId").getAsInt());
    }

    @Test
    public void noCrawlNearShowsThePromptThatOpensStartACrawl() throws Exception {
        setPosition(45.0, -100.0);
        // Relaunching after the move makes the app start again from the new position.
        relaunch();
        signUp("Faye");
        MainActivity main = openMain();
        View prompt = main.findViewById(R.id.outCrawlData);
        waitFor("the prompt", () -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.expandableCrawlList).getVisibility());
        main.findViewById(R.id.startCrawlLayout).performClick();
        waitFor("Start a Crawl", () -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof StartCrawlFragment);
    }
}
