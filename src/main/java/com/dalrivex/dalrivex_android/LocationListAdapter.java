package com.dalrivex.dalrivex_android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per crawl stop, showing its name and the clock time it starts.
 */
public class LocationListAdapter extends ArrayAdapter<CrawlLocation> {
	
	private ArrayList<CrawlLocation> crawlLocs;
	private String startTime;

	public LocationListAdapter(Context context, ArrayList<CrawlLocation> crawlLocs, String startTime) {
		// The superclass is given the same list that getCount and getView read.
		super(context, R.layout.fragment_crawl_location, crawlLocs);
		this.crawlLocs = crawlLocs;
		this.startTime = startTime;
	}
	
	@Override
	public int getCount() {
	    return crawlLocs.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater li = LayoutInflater.from(getContext());
			v = li.inflate(R.layout.fragment_crawl_location, null);
		}

		CrawlLocation crawlLoc = crawlLocs.get(position);

		if (crawlLoc != null) {
			TextView time = (TextView) v.findViewById(R.id.locTime);
			TextView name = (TextView) v.findViewById(R.id.locName);
			// First row green, last row red and the others orange, matching the map markers; a
			// single row counts as first.
			if (position == 0 || position == getCount() - 1) {
				// change the marker icon for first and last location
				ImageView icon = (ImageView) v.findViewById(R.id.img_marker_ring);
				if (position == 0) {
					icon.setImageResource(R.drawable.ic_dalrivex_green);
				}
				else {
					icon.setImageResource(R.drawable.ic_dalrivex_red);
				}
	        }
			else {
				// a recycled first or last row goes back to the orange of the stops between
				((ImageView) v.findViewById(R.id.img_marker_ring)).setImageResource(R.drawable.ic_dalrivex_orange);
			}
			if (time != null) {
				if (this.startTime != null) {
						// Row time is startTime plus the stop's offset in minutes; for example,
						// offset 90 gives a time 90 minutes after the start. If the parser returns
						// null, the time is hidden.
						TimeDateParser parser = new TimeDateParser(this.startTime);
						int offset = crawlLoc.getStartTimeOffsetMin();
						String offsetTime = parser.getTimeByOffset(offset);
						if (offsetTime != null) {
							time.setVisibility(View.VISIBLE);
							time.setText(offsetTime);
						}
						else {
							time.setVisibility(View.GONE);
						}
					}
						
					else {
						time.setVisibility(View.GONE);
					}
			}

			if (name != null) {
				name.setText(crawlLoc.getName());
			}
		}
		return v;
	}
}
