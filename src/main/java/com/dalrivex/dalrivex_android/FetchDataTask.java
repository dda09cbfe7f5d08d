package com.dalrivex.dalrivex_android;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs one HTTP GET off the UI thread. A null result means failure, and msg holds the reason for
 * the listener.
 */
public class FetchDataTask extends AsyncTask<String, Void, String> {
	
	private final FetchDataListener listener;
	private String msg;
	
    public FetchDataTask(FetchDataListener listener) {
        this.listener = listener;
    }

	@Override
	// params will be url to fetch data from
	protected String doInBackground(String... params) {
		String responseString = null;
		String url = null;
		try{
			// Execute HTTP GET request
			if (params != null) {
				// Only the first parameter is used as the URL.
				url = params[0];
		  		HttpClient httpclient = new DefaultHttpClient();
		        HttpGet httpget = new HttpGet(url);

		        if (!isCancelled() ) {
		        	// blocks here
		        	HttpResponse response = httpclient.execute(httpget);
		        	HttpEntity entity = response.getEntity();
		        	StatusLine statusLine = response.getStatusLine();

				    // Only status 200 counts as success, whatever the protocol version or reason
				    // phrase; any other status line becomes msg.
				    if(statusLine.getStatusCode() != 200){
		        		this.msg = statusLine.toString();
		        	}
		        	else if(entity == null) {
		        		this.msg = "No response from server";
		        	}
		        	else if(!isCancelled()) {
		        		// Build JSON string
		        		responseString = EntityUtils.toString(entity);
		        	}
		        }
			}
		} catch (IOException e) {
			// Only IOException is caught; the listener then gets this message.
			this.msg = "No Network Connection";
		}
		return responseString;
	}
	
	@Override
	protected void onPostExecute(String sJson) {
			// With null params or a cancelled request, msg is still null when passed to
			// onFetchFailure.
			if (sJson == null) {
				if (this.listener != null) {
					this.listener.onFetchFailure(this.msg);
				}
			}
			else {
	    		// Use setter to pass incoming data to listener
				if (this.listener != null) {
					this.listener.onFetchComplete(sJson);
				}
			}

	}
}
