/*
 * Process-wide chat store that polls the server for the current user's crawl chat, appends new
 * messages in arrival order and notifies observers when a fetch brings any. It observes
 * UserManager: a user change drops the list and both cursors, cancels any fetch in flight and
 * starts over. The first fetch asks for the whole chat by crawl key; later ones pass the last
 * received sequence number. The updating flag blocks new fetches while a fetch or a send is
 * outstanding. A timer polls every ten seconds after a five-second delay. getUnreadMessages hands
 * out messages past a separate read cursor.
 */
package com.dalrivex.dalrivex_android;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager extends Observable implements Observer, FetchDataListener, SendDataListener
{
	private static MessageManager instance = null;
	private String chatsUrl = BuildConfig.API_URL + "CrawlChats/"; 
	private ArrayList<Message> messages = new ArrayList<Message>();
	/**
	 * Sequence id of the last message received, or -1 before the first non-empty batch.
	 */
	private int currentMessage = -1;
	/**
	 * Index in messages of the last message handed out by getUnreadMessages, or -1 when none has
	 * been.
	 */
	private int unreadMessage = -1;
	private boolean updating = false;
	private FetchDataTask messageTask;

	private UserManager userManager;
	private User user;

	/**
	 * Registers as an observer before reading the user so that later user changes reach update,
	 * then starts the first fetch at once.
	 */
	private MessageManager()
	{
		userManager = UserManager.getInstance();
		userManager.addObserver(this);
		user = userManager.getUser();
		updateMessages();
		
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Timer().scheduleAtFixedRate(new TimerTask()
		{	
			@Override
			public void run() 
			{
				// the fetch state and the observers belong to the main thread
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						updateMessages();
					}
				});
			}
		}, 5000, 10000);
	}

	public static MessageManager getInstance() 
	{
		if (instance == null) 
		{
			// Created on first call; every caller shares this one instance and its message list.
			instance = new MessageManager();
		}
		return instance;
	}

	@Override
	public void update(Observable observable, Object data) 
	{
		user = userManager.getUser();
		currentMessage = -1;
		unreadMessage = -1;
		// A new list is made rather than clearing the old one, so a list returned earlier by
		// getMessages keeps its contents.
		messages = new ArrayList<Message>();
		// a fetch still in flight was asked for the previous user or crawl
		cancelFetch();
		updateMessages();
	}

	public ArrayList<Message> getMessages()
	{
		return messages;
	}

	/**
	 * With crawl key 3, user 7 and last sequence 12 the query is
	 * "?crawlKeyId=3&seqNum=12&userId=7"; before any message it is "?id=3&userId=7". Nothing is
	 * sent when there is no user or while updating is set.
	 */
	public void updateMessages()
	{
		if(user != null && !updating)
		{
			if(currentMessage != -1)
			{
				messageTask = new FetchDataTask(this);
				updating = true;
				messageTask.execute(chatsUrl+"?crawlKeyId="+Integer.toString(user.getCrawlKeyId())+"&seqNum="+Integer.toString(currentMessage)+"&userId="+Integer.toString(user.getUserId()));
			}
			else
			{
				messageTask = new FetchDataTask(this);
				updating = true;
				messageTask.execute(chatsUrl+"?id="+Integer.toString(user.getCrawlKeyId())+"&userId="+Integer.toString(user.getUserId()));
			}
		}
	}

	// drops a fetch still in flight, so that its answer is never added, and lets the next one run
	private void cancelFetch()
	{
		if(messageTask != null)
		{
			messageTask.cancel(true);
		}
		updating = false;
	}

	public void resetUnreadMessage()
	{
		unreadMessage = -1;
	}

	/**
	 * Returns the messages after the read cursor and moves the cursor to the last index. With 5
	 * messages and cursor 2 it returns indexes 3 and 4 and sets the cursor to 4; an empty list
	 * with cursor -1 returns an empty list and leaves the cursor at -1.
	 */
	public ArrayList<Message> getUnreadMessages()
	{
		ArrayList<Message> msgs;
		if(messages != null)
		{
			if(unreadMessage == -1)
			{
				msgs = new ArrayList<Message>();
				
				for(int i=0; i < messages.size(); i++)
				{
					msgs.add(messages.get(i));
				}
				unreadMessage = messages.size()-1;
			}
			else
			{
				msgs = new ArrayList<Message>();
				
				for(int i=unreadMessage+1; i < messages.size(); i++)
				{
					msgs.add(messages.get(i));
				}
				unreadMessage = messages.size()-1;
			}
		}
		else
		{
			msgs = null;
		}
		return msgs;
	}

	public void sendMessage(Message message)
	{
		// serializeNulls writes unset fields as JSON null instead of leaving them out.
		Gson gson = new GsonBuilder().serializeNulls().create();

		SendDataTask sendTask = new SendDataTask(this);
		// No poll starts until the send completes or fails, and both of those callbacks clear the
		// flag through cancelFetch.
		updating = true;
		sendTask.execute(chatsUrl, gson.toJson(message));
	}

	/**
	 * Each element is mapped onto Message and appended; the sequence cursor takes each message's
	 * id in turn, so it ends at the last element's id. Observers hear only of non-empty batches;
	 * malformed JSON is printed and the flag is still cleared.
	 */
	@Override
	public void onFetchComplete(String data) 
	{
		try
		{
			JSONArray messagesJson = new JSONArray(data);
			Gson gson = new Gson(); // convert string to json object
			if(messagesJson.length() != 0)
			{
				for(int i=0; i < messagesJson.length(); i++)
				{
					JSONObject messageObj = messagesJson.getJSONObject(i);
					Message message = gson.fromJson(messageObj.toString(), Message.class);
					currentMessage = message.getSequenceId();
					messages.add(message);
				}
				triggerObservable();
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		updating = false;
	}

	@Override
	public void onFetchFailure(String msg)
	{
		// allow the next poll to run
		updating = false;
	}

	@Override
	public void onSendComplete(String data)
	{
		// a fetch still in flight was asked with the sequence number from before this message
		cancelFetch();
		// Fetches at once rather than waiting for the timer.
		updateMessages();
	}

	@Override
	public void onSendFailure(String msg) 
	{
		// allow the next poll to run, in place of a fetch still in flight
		cancelFetch();
	}

	public void triggerObservable()
	{		
		// Observable's notifyObservers does nothing unless setChanged was called first.
		setChanged();
		notifyObservers();
	}
}
