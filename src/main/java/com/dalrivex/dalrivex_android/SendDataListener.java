package com.dalrivex.dalrivex_android;

//callbacks used to receive the result of a SendDataTask
public interface SendDataListener {
	public void onSendComplete(String data);
	public void onSendFailure(String msg);
}
