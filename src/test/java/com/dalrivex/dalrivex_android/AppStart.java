/*
 * Starts the local crawl server and builds StartActivity through Robolectric, then waits until the
 * screen has settled on its answer. It then prints every visible text in the window as an indented
 * tree. The wait ends when the alias button appears or when StartActivity has launched another
 * activity. Between checks it runs the main looper and sleeps briefly, so background HTTP replies
 * can reach the UI.
 */
package com.dalrivex.dalrivex_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CrawlServer;

/**
 * The start: the server replacement up, DalriVexApp from the manifest, StartActivity built as
 * Robolectric (the host) does, then what its screen shows once the server has answered.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        CrawlServer.start(BuildConfig.API_URL);
    }

    @Test
    public void start() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View button = start.findViewById(R.id.aliasBtn);
        // Idling the looper delivers finished background replies, and the sleep gives the server
        // thread time to answer.
        while (button.getVisibility() != View.VISIBLE && shadowOf(start).getNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        print(start.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println(indent + "[ " + ((EditText) view).getHint() + " ] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children of the alias button get a button marker in front, so its label reads as
                // belonging to the button.
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == R.id.aliasBtn ? "  (button) " : ""));
            }
        }
    }
}
