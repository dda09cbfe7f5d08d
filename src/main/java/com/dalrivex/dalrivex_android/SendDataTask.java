/*
 * Posts a JSON string to a URL off the main thread and reports the outcome to a SendDataListener
 * on the main thread. doInBackground takes the URL as params[0] and the JSON body as params[1]. It
 * stores an error text in msg when something fails and returns the body only on success.
 * onPostExecute turns a null result into onSendFailure(msg) and anything else into onSendComplete.
 */
package com.dalrivex.dalrivex_android;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

//sends data to the central server based on the url and returns the response from the server
public class SendDataTask extends AsyncTask<String, Void, String> {

	private final SendDataListener listener;
	/**
	 * Written on the background thread and read in onPostExecute; it holds the status line, "No
	 * response from server" or "No Network Connection".
	 */
	private String msg;

	public SendDataTask(SendDataListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String responseText = null;
		if (params != null) {
			String url = params[0];
			String data = params[1];
			// Posting JSON to URL
			try {
				
				HttpClient client = new DefaultHttpClient();  
				HttpPost httpPost = new HttpPost(url);   
				
		        StringEntity dataToSend = new StringEntity(data, "UTF-8");

		        httpPost.setEntity(dataToSend);
		        httpPost.setHeader("Accept", "application/json");
		        httpPost.setHeader("Content-type", "application/json");
		        
				if (!isCancelled()) {
					HttpResponse response = client.execute(httpPost);
					StatusLine status = response.getStatusLine();
					// any 2xx code is a success, whatever the protocol version or reason phrase
					if (status.getStatusCode() / 100 != 2) {
						msg = status.toString();
					}
					else {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							if (!isCancelled()) {
								// A 2xx reply with an empty body yields "", which is not null and
								// so still counts as success.
								responseText  = EntityUtils.toString(entity);
							}
						}
						else {
							msg = "No response from server";
						}
					}
				}

			} catch (IOException e) {
				msg = "No Network Connection";
				e.printStackTrace();  
			}
		}

		return responseText;
	}

	@Override
	protected void onPostExecute(String sJson) {
		if (sJson == null) {
			if (listener != null) {
				listener.onSendFailure(msg);
			}
		} else {
			if (listener != null) {
				listener.onSendComplete(sJson);
			}
		}
	}
}
