/*
 * Shows the current crawl's challenge page in a WebView when the user is in a crawl, and otherwise
 * shows a placeholder panel; tapping it sends the hosting MainActivity to its item 1. The choice
 * is made once per view creation from UserManager's current user, where a crawl key id of zero
 * means no crawl.
 */
package com.dalrivex.dalrivex_android;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class ChallengesFragment extends Fragment {

    public static final String ITEM_NAME = "itemName";
    public static final String IMAGE_RESOURCE_ID = "iconResourceID";

    private UserManager userManager;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Access UI elements from rootView.findViewById() etc.
        rootView = inflater.inflate(R.layout.fragment_challenges, container, false);
        userManager = UserManager.getInstance();
        // A non-zero key means the user has a crawl; each branch hides one of the two panels and
        // shows the other, so only one is visible.
        if (userManager.getUser().getCrawlKeyId() != 0) {
            LinearLayout noCrawlData = (LinearLayout) rootView.findViewById(R.id.outCrawlData);
            noCrawlData.setVisibility(View.GONE);
            WebView myWebView = (WebView) rootView.findViewById(R.id.webView);
            myWebView.setVisibility(View.VISIBLE);
            String key = Integer.toString(userManager.getUser().getCrawlKeyId());
            // The key goes in as a query parameter, so crawl key 42 loads API_URL followed by
            // "CrawlChallenge/?crawlKeyId=42".
            myWebView.loadUrl(BuildConfig.API_URL + "CrawlChallenge/?crawlKeyId="+key);
        } else {
            WebView myWebView = (WebView) rootView.findViewById(R.id.webView);
            myWebView.setVisibility(View.GONE);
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

}
