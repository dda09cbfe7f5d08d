/*
 * Drives the Chat screen, drawer entry 4, against the crawl server, while other devices post
 * straight to the server. The first test checks that a received message sits on the left and a
 * sent one on the right. It also checks that Send stays off until there is text or a photo, and
 * that camera photos, full or thumbnail-only, reach the list or the preview. The second test holds
 * every AsyncTask in a list so it can replay a chat poll after a send or a crawl change. It shows
 * that no message then appears twice or comes from the old crawl.
 */
package com.dalrivex.dalrivex_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ChatTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOthersMessagesAndSendsMyTextAndPhoto() throws Exception {
        int key = otherCrawl("Chat Crawl", 0);
        int rita = otherCrawler("Rita", key);
        call("CrawlChats", "{\"CrawlKeyId\":" + key + ",\"UserId\":" + rita + ",\"Alias\":\"Rita\",\"Message\":\"First round on me\"}");
        onCrawl("Pat", key);
        MainActivity main = openMain();
        main.SelectItem(4);
        waitFor("the chat", () -> main.findViewById(R.id.msgList) != null);
        ListView list = main.findViewById(R.id.msgList);
        // The list starts with exactly one message, the one posted before this device joined.
        waitFor("Rita's message", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        Button send = main.findViewById(R.id.sendBtn);
        // Send is disabled while the field is empty and turns on as soon as text is typed.
        assertFalse(send.isEnabled());
        ((EditText) main.findViewById(R.id.msgString)).setText("On my way");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor("my message", () -> list.getAdapter().getCount() == 2);

        View theirs = list.getAdapter().getView(0, null, list);
        View mine = list.getAdapter().getView(1, null, list);
        assertEquals("Rita: First round on me", text(theirs, R.id.crawlerName) + ": " + text(theirs, R.id.msgText));
        assertEquals("Pat: On my way", text(mine, R.id.crawlerName) + ": " + text(mine, R.id.msgText));
        // Only the horizontal bits of the row's gravity are compared, since a row may also carry
        // vertical gravity.
        assertEquals(Gravity.LEFT, ((LinearLayout) theirs).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, ((LinearLayout) mine).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Reads the crawl's chat back as another device would. The second entry is this device's
        // message, which the server numbered 2 and stamped with a time to the second.
        JsonObject sent = call("CrawlChats?id=" + key + "&userId=0", null).getAsJsonArray().get(1).getAsJsonObject();
        assertEquals(2, sent.get("SequenceId").getAsInt());
        assertTrue(sent.get("CreatedDate").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));

        main.findViewById(R.id.cameraBtn).performClick();
        // The camera intent names the file the photo must be saved to. A small JPEG is written
        // there before the OK result, and the app then reads that file.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePhoto(taken);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // A taken photo enables Send.
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor("my photo", () -> list.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.msgImg).getVisibility());

        // a camera that hands back only a thumbnail, with no picture in the gallery; the folder goes
        // too, as Robolectric cannot scan a file that already exists when it is handed to the camera
        taken.delete();
        taken.getParentFile().delete();
        // This time the result carries only a 40 by 30 bitmap in the data extra, and the preview's
        // bitmap is expected to be 363 by 300.
        main.findViewById(R.id.cameraBtn).performClick();
        Intent thumbnail = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(thumbnail, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.msgPhoto)).getDrawable()).getBitmap();
        assertEquals(363 + "x" + 300, shown.getWidth() + "x" + shown.getHeight());
    }

    /** Runs the held background work and its answers until nothing more is asked. */
    private static void runHeld(List<Runnable> held) {
        // Alternates between idling the main looper, which delivers finished replies and may queue
        // new tasks, and running every held task in order. It stops only after a pass leaves the
        // list empty.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while (!held.isEmpty()) {
                held.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!held.isEmpty());
    }

    @Test
    public void aPollStillOutWhenISendOrChangeCrawlAddsNoMessageTwiceOrFromTheOldCrawl() throws Exception {
        int key = otherCrawl("Busy Crawl", 0);
        int quiet = otherCrawl("Quiet Crawl", 0);
        int rita = otherCrawler("Rita", key);
        String fromRita = "{\"CrawlKeyId\":" + key + ",\"UserId\":" + rita + ",\"Alias\":\"Rita\",\"Message\":\"Hi\"}";
        call("CrawlChats", fromRita);
        onCrawl("Sam", key);
        MainActivity main = openMain();
        main.SelectItem(4);
        waitFor("the chat", () -> main.findViewById(R.id.msgList) != null);
        ListView list = main.findViewById(R.id.msgList);
        waitFor("Rita's message", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        List<Runnable> held = new ArrayList<>();
        // From here every AsyncTask is appended to held instead of running, so the test decides
        // their order.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // A poll is queued first and the send after it. Running the last task first sends the
        // message before the older poll answers, and that poll must not add the message a second
        // time.
        MessageManager.getInstance().updateMessages();
        ((EditText) main.findViewById(R.id.msgString)).setText("Anyone here?");
        main.findViewById(R.id.sendBtn).performClick();
        held.remove(held.size() - 1).run();
        runHeld(held);
        // The earlier message plus the one just sent, each once.
        assertEquals(2, list.getAdapter().getCount());

        // The same race with a crawl change: a poll is queued, the other crawler posts again on
        // the old crawl, and the join runs ahead of that poll. The poll's answer must then be
        // dropped.
        MessageManager.getInstance().updateMessages();
        call("CrawlChats", fromRita);
        UserManager.getInstance().joinCrawl(quiet);
        held.remove(held.size() - 1).run();
        runHeld(held);
        // Restores the thread pool so later tests run background work normally.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertEquals(quiet, UserManager.getInstance().getUser().getCrawlKeyId());
        assertTrue(MessageManager.getInstance().getMessages().isEmpty());
    }
}
