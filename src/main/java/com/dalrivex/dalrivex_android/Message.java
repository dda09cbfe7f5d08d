/*
 * Chat message record that Gson maps to and from JSON; with Gson's default naming, each
 * capitalised field matches a JSON key of the same spelling.
 */
package com.dalrivex.dalrivex_android;

public class Message 
{
	private int ChatMessageId;
	private int CrawlKeyId;
	private int UserId;
	private String Alias;
	private String CreatedDate;
	/**
	 * Position of the message in its crawl's chat; MessageManager sends the last one it received
	 * so that only newer messages are fetched.
	 */
	private int SequenceId;
	private String Message;
	private boolean HasImage;
	private String CrawlImage;
	
	public void setCrawlKeyId(int CrawlKeyId) 
	{
		this.CrawlKeyId = CrawlKeyId;
	}
	public int getSequenceId() 
	{
		return SequenceId;
	}
	public void setCreatedDate(String CreatedDate) 
	{
		this.CreatedDate = CreatedDate;
	}
	public String getMessage() 
	{
		return Message;
	}
	public void setMessage(String message) 
	{
		this.Message = message;
	}
	public int getUserId() 
	{
		return UserId;
	}
	public void setUserId(int UserId) 
	{
		this.UserId = UserId;
	}
	public String getAlias() 
	{
		return Alias;
	}
	public void setAlias(String Alias) 
	{
		this.Alias = Alias;
	}
	public boolean hasImage() 
	{
		return HasImage;
	}
	public void setHasImage(boolean HasImage) 
	{
		this.HasImage = HasImage;
	}
	public String getCrawlImage() 
	{
		return CrawlImage;
	}
	public void setCrawlImage(String CrawlImage) 
	{
		this.CrawlImage = CrawlImage;
	}

	@Override
	public String toString() 
	{
		// Joins alias, user id, text and crawl key id with single spaces, e.g. "x 7 hi 3".
		return Alias + " " + UserId + " " + Message + " " + CrawlKeyId;
	}
}
