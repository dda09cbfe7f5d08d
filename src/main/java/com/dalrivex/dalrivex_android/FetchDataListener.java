/*
 * Callback for a fetch: the body on success, else a message.
 */
package com.dalrivex.dalrivex_android;

public interface FetchDataListener  {
	
	public void onFetchComplete(String sJson);
	public void onFetchFailure(String msg);

}
