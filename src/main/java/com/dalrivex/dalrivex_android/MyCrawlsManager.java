/*
 * Keeps the user's current crawl as an app-wide singleton and tells observers whenever it may have
 * changed. It watches UserManager, and when the user's crawl key differs from the held crawl it
 * fetches the crawl summary from the API and parses it with Gson. A crawl key of 0 means the user
 * has no crawl. Every fetch or send result, successful or not, ends in a notification.
 */
package com.dalrivex.dalrivex_android;

import com.google.gson.Gson;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCrawlsManager extends Observable implements Observer, FetchDataListener, SendDataListener{
    private static MyCrawlsManager instance;
    private UserManager userManager;
    private String summaryUrl = BuildConfig.API_URL + "PubCrawlSummarys/";
    private Crawl crawl;

    private MyCrawlsManager() {
        userManager = UserManager.getInstance();
        userManager.addObserver(this);

        crawl = null;
        // Called here so a user who is already signed in gets their crawl loaded on first access.
        setupCrawl();
    }

    public static MyCrawlsManager getInstance() {
        if(instance == null) {
            instance = new MyCrawlsManager();
        }
        return instance;
    }

    public void update(Observable observable, Object data) {
        if(userManager.getUser() != null){
            setupCrawl();
        }
    }

    public void requestCrawlUpdate(){
        setupCrawl();
    }

    /**
     * Four cases: crawl key 0 clears the crawl and notifies; no crawl loaded starts a fetch; a
     * loaded crawl with a different id is cleared and refetched; a matching id does nothing and
     * sends no notification.
     */
    private void setupCrawl(){
        if(userManager.getUser() != null) {
            if (userManager.getUser().getCrawlKeyId() == 0) {
                crawl = null;
                triggerObservable();
            } else if (crawl == null) {
                FetchDataTask setupCrawlTask = new FetchDataTask(this);
                // The user's crawl key is passed as the id query parameter; the result arrives in
                // onFetchComplete or onFetchFailure.
                setupCrawlTask.execute(summaryUrl + "?id=" + Integer.toString(userManager.getUser().getCrawlKeyId()));
            } else if (crawl != null) {
                if (crawl.getCrawlId() != userManager.getUser().getCrawlKeyId()) {
                    crawl = null;
                    FetchDataTask setupCrawlTask = new FetchDataTask(this);
                    setupCrawlTask.execute(summaryUrl + "?id=" + Integer.toString(userManager.getUser().getCrawlKeyId()));
                }
            }
        }
    }

    public void leaveCrawl(){
        userManager.leaveCrawl();
    }

    public Crawl getCrawl(){
        return crawl;
    }

    @Override
    public void onFetchComplete(String data){
        try {
            Gson gson = new Gson();

            JSONObject crawlJson = new JSONObject(data);
            // The text is parsed as a JSON object first, so malformed data raises JSONException
            // before Gson maps it to a Crawl.
            crawl = gson.fromJson(crawlJson.toString(), Crawl.class);

            // the crawl fetches and keeps its own stops
            crawl.populateCrawlLocs();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Observers are notified even after a parse error, and then see whatever crawl is held,
        // which may be null.
        triggerObservable();
    }

    @Override
    public void onFetchFailure(String msg){
        triggerObservable();
    }

    @Override
    public void onSendComplete(String data) {
        triggerObservable();
    }

    @Override
    public void onSendFailure(String msg) {
        triggerObservable();
    }

    public void triggerObservable(){
        setChanged();
        notifyObservers();
    }
}
