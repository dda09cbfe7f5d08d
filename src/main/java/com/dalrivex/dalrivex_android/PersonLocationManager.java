/*
 * Keeps the locations of people on the user's current crawl as an app-wide singleton. It refetches
 * on a two-minute timer and whenever UserManager reports a change to the user or the crawl key.
 * crawlId records which crawl the last request was for, with 0 meaning none. Fetches and
 * notifications run on the main thread, and observers are told after the list changes.
 */
package com.dalrivex.dalrivex_android;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonLocationManager extends Observable implements Observer, FetchDataListener {
    private static PersonLocationManager instance;
    private UserManager userManager;
    private String personLocUrl = BuildConfig.API_URL + "PersonLocations/";
    private ArrayList<PersonLocation> personLocations;
    /**
     * Crawl key of the last request or clear; 0 means no crawl.
     */
    private int crawlId;

    private PersonLocationManager() {
        userManager = UserManager.getInstance();
        userManager.addObserver(this);

        crawlId = 0;

        // Refresh the person locations every two minutes
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // TimerTask runs on the timer's own thread, so the work is posted to the main looper.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // the locations and the observers belong to the main thread
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePersonLocations();
                    }
                });
            }
        }, 0, 120000);
    }

    public static PersonLocationManager getInstance() {
        if(instance == null) {
            instance = new PersonLocationManager();
        }
        return instance;
    }

    public void update(Observable observable, Object data) {
        User user = userManager.getUser();
        // Refetches only when the user is gone or the crawl key differs from the last request; the
        // timer covers periodic refreshes.
        if(user == null || user.getCrawlKeyId() != crawlId){
            updatePersonLocations();
        }
    }

    /**
     * Returns a new list holding the same elements, so callers can't change the manager's list, or
     * null when none is loaded.
     */
    public ArrayList<PersonLocation> getPersonLocations(){
        ArrayList<PersonLocation> persLocs;
        if(personLocations != null) {
            persLocs = new ArrayList<PersonLocation>();
            for (int i = 0; i < personLocations.size(); i++) {
                persLocs.add(personLocations.get(i));
            }
        }
        else{
            persLocs = null;
        }
        return persLocs;
    }



    private void updatePersonLocations(){
        User user = userManager.getUser();
        //handle if user is null or has no crawl key id
        if(user == null){
            // With no user, observers are told only if there was something to clear, so timer
            // ticks with no user stay quiet.
            if(personLocations != null || crawlId != 0){
                personLocations = null;
                crawlId = 0;
                triggerObservable();
            }
        }
        else if(user.getCrawlKeyId() == 0){
            // A user with crawl key 0 clears the data and notifies on every call, including every
            // timer tick.
            crawlId = 0;
            personLocations = null;
            triggerObservable();
        }
        else {
            crawlId = user.getCrawlKeyId();
            FetchDataTask task = new FetchDataTask(this);
            // Query carries both the user id and the crawl key; the reply arrives in
            // onFetchComplete.
            task.execute(personLocUrl + "?userId=" + Integer.toString(user.getUserId())+"&crawlKeyId="+Integer.toString(user.getCrawlKeyId()));
        }
    }

    @Override
    public void onFetchComplete(String data){
        try {
            JSONArray personLocs = new JSONArray(data);
            Gson gson = new Gson();

            // The held list is replaced by a fresh one, and observers are notified only after the
            // whole array has been read.
            personLocations = new ArrayList<PersonLocation>();
            for(int i = 0; i < personLocs.length(); i++){
                JSONObject locationObj = personLocs.getJSONObject(i);
                PersonLocation personLoc = gson.fromJson(locationObj.toString(), PersonLocation.class);
                personLocations.add(personLoc);
            }

            triggerObservable();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFetchFailure(String msg){
    } 

    public void triggerObservable(){
        setChanged();
        notifyObservers();
    }
}
