/*
 * Builds the Find a Crawl expandable list from a list of Crawl objects. Each crawl is one group
 * row with its picture, start, place and counts. Each group has exactly one child row with the
 * theme, organizer, timed stops and a Join button. setInflater must be called before any row is
 * drawn: both view methods inflate through that inflater, and the Join button casts the stored
 * activity to MainActivity. Group and child both read the Crawl at groupPosition from the list
 * passed in, which is kept by reference and read on every call.
 */
package com.dalrivex.dalrivex_android;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Find a Crawl's list: one group per crawl with its summary, and one child with its details, its
 * stops and a Join button.
 */
public class CrawlAdapter extends BaseExpandableListAdapter {

    private ArrayList<Crawl> crawls;
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * The context is not kept; the inflater and the activity arrive later through setInflater.
     */
    public CrawlAdapter(Context context, ArrayList<Crawl> crawls) {
        this.crawls = crawls;
    }

    public void setInflater(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
        this.activity = activity;
    }

    @Override
    public int getGroupCount() {
        return crawls.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return crawls.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child row shows details of the same crawl as its group, so both lookups return that
        // Crawl.
        return crawls.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group this is always 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no row carries views
        // filled for an earlier crawl.
        View v = inflater.inflate(R.layout.crawl_group_item, parent, false);
        Crawl crawl = crawls.get(groupPosition);

        // Without image data the layout's own picture stays. A string that is not Base64 makes
        // decode throw, and bytes that are not an image give a null bitmap.
        if (crawl.getImageData() != null) {
            byte[] image = Base64.decode(crawl.getImageData(), Base64.DEFAULT);
            ((ImageView) v.findViewById(R.id.groupImg)).setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
        // The date and the 12-hour time both come from the crawl's start string and are joined by
        // a comma.
        TimeDateParser parser = new TimeDateParser(crawl.getStartTime());
        ((TextView) v.findViewById(R.id.groupName)).setText(crawl.getName());
        ((TextView) v.findViewById(R.id.groupTime)).setText(parser.getDateString() + ", " + parser.getTimeString());
        ((TextView) v.findViewById(R.id.groupPlace)).setText(crawl.getLocationName());
        ((TextView) v.findViewById(R.id.groupCounts)).setText(crawl.getDistanceFromCrawlInMiles() + " miles away, "
                + crawl.getBarCount() + " pubs, " + crawl.getActiveCrawlerCount() + " crawlers");
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.crawl_child_item, parent, false);
        final Crawl crawl = crawls.get(groupPosition);

        ((TextView) v.findViewById(R.id.childTheme)).setText("Theme: " + crawl.getTheme());
        ((TextView) v.findViewById(R.id.childOrganizer)).setText("by " + crawl.getOrganizer());
        // Stops are listed in the order the crawl returns them, one line each: start time, two
        // spaces, name. A crawl starting at 21:30 with offsets 0 and 180 gives 9:30PM and 12:30AM.
        // With no stop list the text stays empty, and trim drops the final newline.
        String stops = "";
        if (crawl.getCrawlLocations() != null) {
            TimeDateParser parser = new TimeDateParser(crawl.getStartTime());
            for (CrawlLocation loc : crawl.getCrawlLocations()) {
                stops += parser.getTimeByOffset(loc.getStartTimeOffsetMin()) + "  " + loc.getName() + "\n";
            }
        }
        ((TextView) v.findViewById(R.id.childStops)).setText(stops.trim());

        // Join asks UserManager to join this crawl's id, then SelectItem(0) switches the main
        // screen to My Crawl.
        v.findViewById(R.id.childJoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserManager.getInstance().joinCrawl(crawl.getCrawlId());
                ((MainActivity) activity).SelectItem(0);
            }
        });
        return v;
    }
}
