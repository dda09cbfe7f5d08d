/*
 * Checks the main screen: which fragment and title each drawer entry opens, and joining a private
 * crawl by key from the menu. It also covers the prompts crawl screens show while the user has no
 * crawl, the challenges web page for the joined crawl, and saving settings to the server. Each
 * test signs a fresh device up first and reads server state directly to confirm what the app sent.
 */
package com.dalrivex.dalrivex_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    private static Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void drawerOpensEachScreenWithItsTitle() throws Exception {
        signUp("Dora");
        MainActivity main = openMain();
        // With no crawl yet, the first screen after sign-up is Find a Crawl.
        assertEquals(FindCrawlFragment.class, shown(main).getClass());

        // Drawer positions 0 to 6 in order; each click must swap both the content fragment and the
        // action bar title.
        Class<?>[] screens = {MyCrawlsFragment.class, FindCrawlFragment.class, StartCrawlFragment.class,
                CrawlersMapFragment.class, ChatFragment.class, ChallengesFragment.class, SettingsFragment.class};
        String[] titles = {"My Crawl", "Find a Crawl", "Start a Crawl", "Crawlers Map", "Chat", "Challenges", "Settings"};
        ListView drawer = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < screens.length; i++) {
            shadowOf(drawer).performItemClick(i);
            // The always-true condition makes one pass of idling the main looper, so the fragment
            // change is applied.
            waitFor("screen " + i, () -> true);
            assertEquals(screens[i], shown(main).getClass());
            assertEquals(titles[i], main.getActionBar().getTitle());
        }
    }

    private static void enterKey(MainActivity main, String key) {
        shadowOf(main).clickMenuItem(R.id.action_key);
        answerDialog(key);
    }

    @Test
    public void joinsAPrivateCrawlByItsKeyAndRefusesBadKeys() throws Exception {
        int key = otherCrawl("Private Crawl", 1);
        signUp("Kit");
        MainActivity main = openMain();

        // Zero is refused as not positive and an empty entry as not a number; neither leaves the
        // Find a Crawl screen.
        enterKey(main, "0");
        assertEquals("Key must be positive", ShadowToast.getTextOfLatestToast());
        enterKey(main, "");
        assertEquals("Keys only contain numbers", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof FindCrawlFragment);

        // A valid private key opens My Crawl, and the server records the key for this user.
        enterKey(main, Integer.toString(key));
        waitFor("the private crawl", () -> shown(main) instanceof MyCrawlsFragment
                && MyCrawlsManager.getInstance().getCrawl() != null);
        assertEquals("Private Crawl", MyCrawlsManager.getInstance().getCrawl().getName());
        assertEquals(key, stored().get("CrawlKeyId").getAsInt());
    }

    @Test
    public void screensOfACrawlPromptToFindOneWithoutACrawl() throws Exception {
        signUp("Nell");
        MainActivity main = openMain();
        // Pairs of drawer position and the prompt view that screen shows without a crawl; Chat and
        // Challenges share the same prompt id.
        int[][] screens = {{0, R.id.noCrawlData}, {3, R.id.noCrawlMapData}, {4, R.id.outCrawlData}, {5, R.id.outCrawlData}};
        for (int[] screen : screens) {
            main.SelectItem(screen[0]);
            waitFor("screen " + screen[0], () -> main.findViewById(screen[1]) != null);
            assertEquals(View.VISIBLE, main.findViewById(screen[1]).getVisibility());
            // Each prompt's find link must lead back to Find a Crawl.
            main.findViewById(R.id.findCrawlLayout).performClick();
            waitFor("Find a Crawl", () -> shown(main) instanceof FindCrawlFragment);
        }
    }

    @Test
    public void challengesPageIsTheCrawlsOwn() throws Exception {
        int key = otherCrawl("Puzzle Crawl", 0);
        onCrawl("Cy", key);
        MainActivity main = openMain();
        main.SelectItem(5);
        waitFor("Challenges", () -> shown(main) instanceof ChallengesFragment);
        WebView page = main.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The page URL ends with the crawl key. Stripping the API base lets the test fetch the
        // same path from the server and find this crawl's heading.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("crawlKeyId=" + key));
        assertTrue(http(url.substring(BuildConfig.API_URL.length()), null).contains("<h1>Puzzle Crawl challenges</h1>"));
    }

    @Test
    public void settingsAreSavedOnTheServer() throws Exception {
        signUp("Sam");
        MainActivity main = openMain();
        main.SelectItem(6);
        waitFor("Settings", () -> shown(main) instanceof SettingsFragment);
        EditText alias = main.findViewById(R.id.aliasEdit);
        assertEquals("Sam", alias.getText().toString());
        alias.setText("Samantha");
        ((ToggleButton) main.findViewById(R.id.locationToggle)).setChecked(true);
        ((ToggleButton) main.findViewById(R.id.chatToggle)).setChecked(true);
        main.findViewById(R.id.updateLayout).performClick();
        // The toast appears at once while the save finishes in the background, hence the wait on
        // the stored alias.
        assertEquals("Your settings have been updated", ShadowToast.getTextOfLatestToast());
        waitFor("the saved settings", () -> stored().get("Alias").getAsString().equals("Samantha"));
        JsonObject saved = stored();
        assertEquals(1, saved.get("ShareLocation").getAsInt());
        assertEquals(1, saved.get("ShowChatNotifications").getAsInt());
        // Join notifications were not touched, so they stay off.
        assertEquals(0, saved.get("ShowJoinNotifications").getAsInt());
    }
}
