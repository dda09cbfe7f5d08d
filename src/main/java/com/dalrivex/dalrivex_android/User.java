/*
 * Carries one user's server record. Gson maps JSON keys to these capitalized field names, both
 * when UserManager sends and when it parses replies, so fields without accessors still travel.
 */
package com.dalrivex.dalrivex_android;

//holds all the information associated with a user
public class User {

	private int UserId;
	private String CreatedDate;
	private String LastUpdated;
	/**
	 * Gson builds User through its no-argument constructor, so a reply without Alias leaves this
	 * single space in place.
	 */
	private String Alias = " ";
	/**
	 * SettingsFragment treats 1 as on and writes 1 or 0 for these three flags.
	 */
	private int ShowChatNotifications;
	private int ShowJoinNotifications;
	private int ShareLocation;
	private String UserDeviceUID;
	private String DeviceToken;
	private int LoginCount;
	private int LastCrawlChatSeqNum;
	/**
	 * UserManager sets this to a crawl id in joinCrawl and to 0 in leaveCrawl.
	 */
	private int CrawlKeyId;
	private double Longitude;
	private double Latitude;
	
	
	public int getUserId() {
		return this.UserId;
	}
	
	public String getAlias() {
		return this.Alias;
	}
	
	public void setAlias(String Alias) {
		this.Alias = Alias;
	}
	
	public void setUserDeviceUID(String UserDeviceUID) {
		this.UserDeviceUID = UserDeviceUID;
	}
	
	public void setDeviceToken(String DeviceToken) {
		this.DeviceToken = DeviceToken;
	}
	
	public int getCrawlKeyId() {
		return this.CrawlKeyId;
	}
	
	public void setCrawlKeyId(int CrawlKeyId) {
		this.CrawlKeyId = CrawlKeyId;
	}

	public int getShowChatNotifications() {
		return this.ShowChatNotifications;
	}

	public void setShowChatNotifications(int ShowChatNotifications) {
		this.ShowChatNotifications = ShowChatNotifications;
	}

	public int getShowJoinNotifications() {
		return this.ShowJoinNotifications;
	}

	public void setShowJoinNotifications(int ShowJoinNotifications) {
		this.ShowJoinNotifications = ShowJoinNotifications;
	}

	public int getShareLocation() {
		return this.ShareLocation;
	}

	public void setShareLocation(int ShareLocation) {
		this.ShareLocation = ShareLocation;
	}
}
