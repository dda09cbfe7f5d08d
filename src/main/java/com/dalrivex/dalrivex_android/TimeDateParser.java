/*
 * Turns a date-time string, parsed by Joda-Time DateTime, into display text, and builds timestamp
 * strings from picker values. Each getter re-parses the string given to the constructor, and a
 * parse failure makes that getter return "Error". getTimeString and getTimeByOffset share
 * getOffsetTimeString for the h:mmAM/PM form. convertToTimestamp needs no stored string and
 * produces the same yyyy-MM-ddTHH:mm:ss form that getTimeDateByOffset returns.
 */
package com.dalrivex.dalrivex_android;

import org.joda.time.DateTime;

//formats various time and date formats
public class TimeDateParser {
	
	/**
	 * Left null by the no-argument constructor. Joda treats a null instant as the current time, so
	 * the string getters then describe now.
	 */
	private String datetime;
	
	public TimeDateParser(){
		
	}

	public TimeDateParser(String datetime){
		this.datetime = datetime;
	}
	
	public String getDateString() {
		DateTime jodaTime;
		
		try {
			jodaTime = new DateTime(datetime);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			return "Error";
		}
		
		// The day is not zero-padded: day 5 of month 3 gives "March 5".
		String day = Integer.toString(jodaTime.getDayOfMonth());
		String date = null;
		
		switch (jodaTime.getMonthOfYear()) {
			case 1:
				date = "January";
				break;
			case 2:
				date = "February";
				break;
			case 3:
				date = "March";
				break;
			case 4:
				date = "April";
				break; 
			case 5:
				date = "May";
				break;
			case 6:
				date = "June";
				break;
			case 7:
				date = "July";
				break;
			case 8:
				date = "August";
				break;
			case 9:
				date = "September";
				break;
			case 10:
				date = "October";
				break;
			case 11:
				date = "November";
				break;
			case 12:
				date = "December";
				break;
			default:
				date = "Error";
				break;
		}
		
		date += " " + day;
		return date;
	}

	/**
	 * Same month-name mapping as getDateString() but for a DateTime already in hand, so there is
	 * no parsing and no "Error" for bad input.
	 */
	public String getDateString(DateTime jodaTime) {
		String day = Integer.toString(jodaTime.getDayOfMonth());
		String date = null;
		
		switch (jodaTime.getMonthOfYear()) {
			case 1:
				date = "January";
				break;
			case 2:
				date = "February";
				break;
			case 3:
				date = "March";
				break;
			case 4:
				date = "April";
				break; 
			case 5:
				date = "May";
				break;
			case 6:
				date = "June";
				break;
			case 7:
				date = "July";
				break;
			case 8:
				date = "August";
				break;
			case 9:
				date = "September";
				break;
			case 10:
				date = "October";
				break;
			case 11:
				date = "November";
				break;
			case 12:
				date = "December";
				break;
			default:
				date = "Error";
				break;
		}
		
		date += " " + day;
		return date;
	} 

	public String getTimeString() {
		DateTime jodaTime;
		
		try {
			jodaTime = new DateTime(datetime);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			return "Error";
		}
		
		return getOffsetTimeString(jodaTime);
	}
	
	public String getShortTimeString(){
		DateTime jodaTime;
		
		try {
			jodaTime = new DateTime(datetime);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			return "Error";
		}
		
		// Converts to a 12-hour clock without AM/PM: 18:07 gives "6:07", 18:00 gives just "6", and
		// 00:30 gives "12:30".
		int hour = jodaTime.getHourOfDay();
		if (hour > 12) {
			hour -= 12;
		}
		else if (hour == 0) {
			hour = 12;
		}

		String time = null;
		if (jodaTime.getMinuteOfHour() == 0) {
			time = Integer.toString(hour);
		}
		else if (jodaTime.getMinuteOfHour() < 10) {
			time = Integer.toString(hour) + ":0" + Integer.toString(jodaTime.getMinuteOfHour());
		}
		else{
			time = Integer.toString(hour) + ":" + Integer.toString(jodaTime.getMinuteOfHour());
		}
		
		return time;
	}
	

	public String getTimeByOffset(int offset) {
		String time = null;
		// -1 is taken as no offset and yields null. Any other value, negative included, shifts the
		// time by that many minutes, so 90 added to 23:00 gives "12:30AM".
		if (offset == -1) {
			return null;
		}
		else {
			DateTime jodaTime;
			
			try {
				jodaTime = new DateTime(datetime);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				return "Error";
			}
			
			jodaTime = jodaTime.plusMinutes(offset);
			
			time = getOffsetTimeString(jodaTime);
		}
		return time;
	}

	//returns the offset date and time as yyyy-MM-ddTHH:mm:ss
	public String getTimeDateByOffset(int offset) {
		String time;
		if (offset == -1) {
			return null;
		}
		else {
			DateTime jodaTime;
			
			try {
				jodaTime = new DateTime(datetime);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				return "Error";
			}

			jodaTime = jodaTime.plusMinutes(offset);
			// Joda's toString gives ISO-8601 with milliseconds and zone offset, such as
			// yyyy-MM-ddTHH:mm:ss.SSS+hh:mm; the first 19 characters keep only the local date and
			// time.
			time = jodaTime.toString().substring(0, 19);
		}
		return time;
	}
	
	public String getOffsetTimeString(DateTime offsetTime) {
		
		String minute = null;
		
		if (offsetTime.getMinuteOfHour() == 0) {
			minute = "00";
		}
		else if (offsetTime.getMinuteOfHour() < 10){ 
			minute = "0" + Integer.toString(offsetTime.getMinuteOfHour());
		}
		else  {
			minute = Integer.toString(offsetTime.getMinuteOfHour());
		}
		
		int hour = offsetTime.getHourOfDay();
		String time = null;

		// Hour 12 stays 12 with PM and hour 0 becomes 12 with AM: 12:05 gives "12:05PM", 0:00
		// gives "12:00AM" and 13:45 gives "1:45PM".
		if (hour >= 12) {
			if (hour > 12) {
				hour -= 12;
			}
			time = Integer.toString(hour) + ":" + minute + "PM";
		}
		else {
			if (hour == 0) {
				hour = 12;
			}
			time = Integer.toString(hour) + ":" + minute + "AM";
		}

		return time;
	}
	
	/**
	 * Day, hour and minute are zero-padded to two digits, seconds are always :00 and no zone is
	 * added; the year is used as given. For month 2, day 5 and 9:07, the result ends in
	 * "-03-05T09:07:00".
	 */
	public String convertToTimestamp(int thisYear, int thisMonth, int thisDay, int thisHour, int thisMinute){
		
		String sDay = null;
		String sMonth = null;
		String sHour = null;
		String sMinute = null;
		String dateTime;
		
		sMonth = Integer.toString(thisYear) + "-";
		// month is zero based
		int calcMonth = thisMonth+1;
		if (calcMonth < 10){
			sMonth = sMonth + "0" + Integer.toString(calcMonth) + "-";
		}
		else{
			sMonth = sMonth + Integer.toString(calcMonth) + "-";
		}
		if (thisDay < 10){
			sDay = "0" + Integer.toString(thisDay) + "T";
		}
		else{
			sDay = Integer.toString(thisDay) + "T";
		}
		if (thisHour < 10){
			sHour = "0" + Integer.toString(thisHour) + ":";
		}
		else{
			sHour = Integer.toString(thisHour) + ":";
		}
		if (thisMinute < 10){
			sMinute = "0" + Integer.toString(thisMinute) + ":00";
		}
		else{
			sMinute = Integer.toString(thisMinute) + ":00";
		}
		
		dateTime = sMonth + sDay + sHour + sMinute;
		
		
		return dateTime;
	}
}
