/*
 * Turns a list of chat messages into list rows. It picks a sent or received layout by comparing
 * each sender id with the user id given at construction. Each row shows the text and the sender's
 * alias, plus, for messages flagged with an image, a picture decoded from its Base64 text.
 */
package com.dalrivex.dalrivex_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ChatAdapter extends ArrayAdapter<Message> {

    private ArrayList<Message> messages;
    private int userId;

    /**
     * The list is handed to ArrayAdapter as its backing store and also kept here, so adding
     * through the adapter grows the same list that getCount and getView read.
     */
    public ChatAdapter(Context context, ArrayList<Message> messages, int userId) {
        super(context, R.layout.fragment_chat_window, messages);
        this.messages = messages;
        this.userId = userId;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        Message message = messages.get(position);

        if (message != null) {
            // A fresh row is inflated on every call, so the image view starts with the layout's
            // own visibility and is only switched on below.
            if (message.getUserId() == userId) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_chat_sent, null);
            } else {
                v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_chat_receive, null);
            }

            ImageView msgImg = (ImageView) v.findViewById(R.id.msgImg);
            TextView msgText = (TextView) v.findViewById(R.id.msgText);
            TextView crawlerName = (TextView) v.findViewById(R.id.crawlerName);

            if (msgText != null) {
                msgText.setText(message.getMessage());
            }

            if (msgImg != null && message.hasImage()) {
                msgImg.setVisibility(View.VISIBLE);
                // Decode the encoded string
                Bitmap myBitmap = ConvertToImage(message.getCrawlImage());
                msgImg.setImageBitmap(myBitmap);
            }

            if (crawlerName != null) {
                crawlerName.setText(message.getAlias());
            }
        }

        return v;

    }

    /**
     * Decodes Base64 text with DEFAULT flags, the same flags ChatFragment encodes with, into bytes
     * and then into a bitmap; returns null when either step throws.
     */
    private Bitmap ConvertToImage(String image) {

        Bitmap bitmap = null;
        try {
            InputStream stream = new ByteArrayInputStream(Base64.decode(image.getBytes(), Base64.DEFAULT));
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
        }

        return bitmap;
    }
}
