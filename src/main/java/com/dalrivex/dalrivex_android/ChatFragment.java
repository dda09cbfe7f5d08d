/*
 * Runs the crawl chat screen: it lists unread messages from the shared MessageManager through a
 * ChatAdapter, lets the user type text or take a camera photo, and sends the result through
 * MessageManager. The fragment observes MessageManager from onCreateView or onResume until
 * onPause. Each notification closes the sending dialog and appends the newly unread messages to
 * the adapter. A photo comes back from the camera activity into onActivityResult, where it is
 * shrunk, rotated and kept as Base64 in imageEncoded until sendMessage attaches it. Users without
 * a crawl see a placeholder panel instead.
 */
package com.dalrivex.dalrivex_android;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public class ChatFragment extends Fragment implements Observer {
    public static final String ITEM_NAME = "itemName";
    public static final String IMAGE_RESOURCE_ID = "iconResourceID";

    private MessageManager messageManager;
    private UserManager userManager;
    private User user;

    private ChatAdapter adapter;
    /**
     * fullsize, scaled and rotated hold the stages of the last photo; each is recycled before a
     * new photo is processed and when the view is torn down.
     */
    private Bitmap fullsize;
    private Bitmap scaled;
    private Bitmap rotated;
    private String filePath;
    /**
     * Base64 JPEG of the pending photo; null means the next message goes out without an image.
     */
    String imageEncoded;
    View rootView;
    ImageView msgPhoto;
    EditText msgString;
    private Button chatBtn;
    ArrayList<Message> messages;
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Access UI elements from rootView.findViewById() etc.
        rootView = inflater.inflate(R.layout.fragment_chat_window, container, false);
        userManager = UserManager.getInstance();

        // Crawl key zero means the user has no crawl, so the chat panel is hidden and the rest of
        // the chat setup is skipped.
        if (userManager.getUser().getCrawlKeyId() != 0) {
            LinearLayout noCrawlData = (LinearLayout) rootView.findViewById(R.id.outCrawlData);
            noCrawlData.setVisibility(View.GONE);
            LinearLayout crawlData = (LinearLayout) rootView.findViewById(R.id.inCrawlData);
            crawlData.setVisibility(View.VISIBLE);

            msgString = (EditText) rootView.findViewById(R.id.msgString);
            msgString.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        hideKeyboard();
                    }
                }

            });

            // The fragment object can outlive its view, so bitmaps left from an earlier view are
            // released before the new one is built.
            if (fullsize != null) {
                fullsize.recycle();
                fullsize = null;
            }

            if (scaled != null) {
                scaled.recycle();
                scaled = null;
            }

            if (rotated != null) {
                rotated.recycle();
                rotated = null;
            }

            msgPhoto = (ImageView) rootView.findViewById(R.id.msgPhoto);
            msgPhoto.setImageDrawable(null);

            imageEncoded = null;
            System.gc();

            user = userManager.getUser();

            // Begin listening for messages
            messageManager = MessageManager.getInstance();
            // java.util.Observable ignores an observer it already holds, so registering here and
            // again in onResume leaves a single registration.
            messageManager.addObserver(this);
            messageManager.resetUnreadMessage();

            // Clearing these makes update ignore notifications until initView has built a fresh
            // adapter.
            messages = null;
            adapter = null;

            initView();
        } else {
            LinearLayout crawlData = (LinearLayout) rootView.findViewById(R.id.inCrawlData);
            crawlData.setVisibility(View.GONE);
            LinearLayout noCrawlData = (LinearLayout) rootView.findViewById(R.id.outCrawlData);
            noCrawlData.setVisibility(View.VISIBLE);
            LinearLayout findCrawlLayout = (LinearLayout) rootView.findViewById(R.id.findCrawlLayout);
            findCrawlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((MainActivity) getActivity()).SelectItem(1);
                }
            });
        }

        return rootView;

    }

    @Override
    public void onResume() {
        if (messageManager == null) {
            messageManager = MessageManager.getInstance();
        }
        messageManager.addObserver(this);

        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops updates while the fragment is not in the foreground; onResume registers it again.
        messageManager.deleteObserver(this);

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bitmaps are recycled only when the activity is staying, that is, when just the view is
        // dropped.
        if (!getActivity().isFinishing()) {
            if (fullsize != null) {
                fullsize.recycle();
                fullsize = null;
            }

            if (scaled != null) {
                scaled.recycle();
                scaled = null;
            }

            if (rotated != null) {
                rotated.recycle();
                rotated = null;
            }

            if (msgPhoto != null && msgPhoto.getDrawable() != null) {
                ((BitmapDrawable) msgPhoto.getDrawable()).getBitmap().recycle();
            }
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        // New messages arrived or sending finished
        if (dialog != null) {
            // This is the dialog shown by sendMessage; any notification, including one for
            // incoming messages, closes it.
            dialog.dismiss();
        }

        // Before initView has run, or when it got no unread list, notifications do not change the
        // list on screen.
        if (adapter != null) {
            ArrayList<Message> unreadMessages = messageManager.getUnreadMessages();
            if (unreadMessages != null && !unreadMessages.isEmpty()) {
                for (int i = 0; i < unreadMessages.size(); i++) {
                    Message message = unreadMessages.get(i);
                    // adapter.add appends to the adapter's backing list and refreshes the
                    // ListView.
                    adapter.add(message);
                }
            }
        }
    }

    private void initView() {
        // Add listener to button
        ImageButton cameraBtn = (ImageButton) rootView.findViewById(R.id.cameraBtn);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The photo is requested with code 100, the only request code onActivityResult
                // handles.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                String path = Environment.getExternalStorageDirectory().getPath()
                        + "/DCIM/Camera/";
                // Every capture uses the same file name, so each new photo overwrites the previous
                // one.
                File file = new File(path, "pr_message_image" + ".jpg");

                filePath = file.getAbsolutePath();

                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Uri outputFileUri = Uri.fromFile(file);
                // EXTRA_OUTPUT asks the camera app to write the full-size image to this file,
                // which the file branch of onActivityResult reads back through filePath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                startActivityForResult(intent, 100);

            }
        });

        chatBtn = (Button) rootView.findViewById(R.id.sendBtn);
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();

            }
        });
        // Send starts disabled; typing or attaching a photo in setMessageImage enables it.
        chatBtn.setEnabled(false);

        msgString.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any edit enables sending, including one that leaves the field empty.
                chatBtn.setEnabled(true);
            }

        });

        // The same unread list becomes the adapter's backing store, so later adapter.add calls
        // grow it too.
        messages = messageManager.getUnreadMessages();

        // With no list, adapter stays null and update leaves the screen alone.
        if (messages != null) {

            adapter = new ChatAdapter(rootView.getContext(), messages, user.getUserId());

            ListView msgList = (ListView) rootView.findViewById(R.id.msgList);
            msgList.setAdapter(adapter);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msgString.getWindowToken(), 0);
    }

    /**
     * Maps the three EXIF rotation constants to degrees; every other value, including normal and
     * the mirrored orientations, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only a successful result for request code 100, the camera request from initView, is
            // processed; any exception along the way is printed and swallowed.
            if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                if (fullsize != null) {
                    fullsize.recycle();
                    fullsize = null;
                }

                if (scaled != null) {
                    scaled.recycle();
                    scaled = null;
                }

                if (rotated != null) {
                    rotated.recycle();
                    rotated = null;
                }


                Matrix matrix = new Matrix();

                // An intent without a data URI is taken to carry a thumbnail bitmap in its "data"
                // extra; anything else, including a null intent, reads the file at filePath.
                if (data != null && data.getData() == null) {
                    fullsize = (Bitmap) data.getExtras().get("data");

                    String[] ImageOrientationColumn = {MediaStore.Images.ImageColumns.ORIENTATION};
                    // the newest image in the gallery is the one just taken
                    Cursor cur = getActivity().getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            ImageOrientationColumn, null, null,
                            MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                    // Orientation stays 0 when the query returns no cursor or no rows.
                    int orientation = 0;
                    if (cur != null && cur.moveToFirst()) {
                        orientation = cur.getInt(cur
                                .getColumnIndex(ImageOrientationColumn[0]));
                    }
                    if (cur != null) {
                        cur.close();
                    }

                    //Rotate the Bitmap
                    matrix.postRotate(orientation);

                } else {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size above 1 makes the decoder return a reduced bitmap instead of
                    // one at the camera's full resolution.
                    options.inSampleSize = 6;

                    fullsize = BitmapFactory.decodeFile(filePath, options);

                    ExifInterface exif = new ExifInterface(filePath);

                    int orientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    // For example, ORIENTATION_ROTATE_90 gives 90, so the matrix turns the image a
                    // quarter turn.
                    int rotationAngle = exifToDegrees(orientation);

                    matrix.postRotate(rotationAngle);

                }

                // The scale ignores the source's aspect ratio; with a 90-degree matrix the next
                // line turns this 363x300 bitmap into a 300x363 one.
                scaled = Bitmap.createScaledBitmap(fullsize, 363, 300, true); // width and height
                rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);

                ByteArrayOutputStream finalstream = new ByteArrayOutputStream();
                // JPEG quality 50 keeps the Base64 text sent with the message small.
                rotated.compress(Bitmap.CompressFormat.JPEG, 50, finalstream);
                byte[] fullByteArray = finalstream.toByteArray();

                // Encoded with DEFAULT flags, the same flags ChatAdapter decodes with.
                imageEncoded = Base64.encodeToString(fullByteArray, Base64.DEFAULT);

                // The preview shows the rotated bitmap, which sendMessage later recycles through
                // the ImageView's drawable.
                setMessageImage(rotated);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setMessageImage(Bitmap img) {
        // Enabling send here lets a message go out with only a photo and no typed text.
        chatBtn.setEnabled(true);
        msgPhoto.setVisibility(View.VISIBLE);
        msgPhoto.setImageBitmap(img);
    }

    private void sendMessage() {
        Message message = new Message();
        message.setMessage(msgString.getText().toString());

        // The user is read again at send time instead of being taken from the field set in
        // onCreateView.
        User user = userManager.getUser();
        message.setCrawlKeyId(user.getCrawlKeyId());
        message.setUserId(user.getUserId());
        message.setAlias(user.getAlias());
        message.setHasImage(false);

        // Local time to the second, in an ISO 8601 style with no zone suffix.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String fixedDateTime = formatter.format(Calendar.getInstance().getTime());
        message.setCreatedDate(fixedDateTime);

        if (imageEncoded != null) {
            message.setCrawlImage(imageEncoded);
            message.setHasImage(true);
        }

        // The user cannot cancel the dialog; update closes it on the next MessageManager
        // notification.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Sending...");
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        dialog.show();

        messageManager.sendMessage(message);

        msgString.setText("");
        // This must follow the setText above: clearing the text fires onTextChanged, which enables
        // the button again.
        chatBtn.setEnabled(false);
        // The message carries only the Base64 string, so the preview bitmap can be recycled once
        // the message has been handed over.
        if (msgPhoto.getDrawable() != null) {
            ((BitmapDrawable) msgPhoto.getDrawable()).getBitmap().recycle();
        }
        msgPhoto.setVisibility(View.GONE);
        // Reset so the next message has no image unless a new photo is taken.
        imageEncoded = null;

    }

}
