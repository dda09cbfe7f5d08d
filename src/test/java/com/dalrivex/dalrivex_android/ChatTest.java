package com.dalrivex.dalrivex_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;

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
        waitFor("Rita's message", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        Button send = main.findViewById(R.id.sendBtn);
        assertFalse(send.isEnabled());
        ((EditText) main.findViewById(R.id.msgString)).setText("On my way");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor("my message", () -> list.getAdapter().getCount() == 2);

        View theirs = list.getAdapter().getView(0, null, list);
        View mine = list.getAdapter().getView(1, null, list);
        assertEquals("Rita: First round on me", text(theirs, R.id.crawlerName) + ": " + text(theirs, R.id.msgText));
        assertEquals("Pat: On my way", text(mine, R.id.crawlerName) + ": " + text(mine, R.id.msgText));
        assertEquals(Gravity.LEFT, ((LinearLayout) theirs).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, ((LinearLayout) mine).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(2, call("CrawlChats?id=" + key + "&userId=0", null).getAsJsonArray().get(1).getAsJsonObject()
                .get("SequenceId").getAsInt());

        main.findViewById(R.id.cameraBtn).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        writePhoto(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor("my photo", () -> list.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.msgImg).getVisibility());
    }
}
