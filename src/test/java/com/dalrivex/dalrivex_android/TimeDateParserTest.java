/*
 * Unit tests of TimeDateParser on "yyyy-MM-ddTHH:mm:ss" strings. They cover month and day names,
 * the 12-hour clock around noon and midnight, minute offsets that cross into the next day, and
 * timestamps built from picker values that use a zero-based month.
 */
package com.dalrivex.dalrivex_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TimeDateParserTest {

    @Test
    public void datesReadAsMonthAndDay() {
        assertEquals("January 5", new TimeDateParser("2030-01-05T09:00:00").getDateString());
        assertEquals("December 31", new TimeDateParser("2030-12-31T23:00:00").getDateString());
        // Input that does not parse gives "Error" instead of throwing.
        assertEquals("Error", new TimeDateParser("not a date").getDateString());
    }

    @Test
    public void timesAroundNoonAndMidnight() {
        assertEquals("11:59AM", new TimeDateParser("2030-06-01T11:59:00").getTimeString());
        assertEquals("12:30PM", new TimeDateParser("2030-06-01T12:30:00").getTimeString());
        assertEquals("1:05PM", new TimeDateParser("2030-06-01T13:05:00").getTimeString());
        // Hour 0 shows as 12 with AM, and hour 12 shows as 12 with PM.
        assertEquals("12:00AM", new TimeDateParser("2030-06-01T00:00:00").getTimeString());
        assertEquals("12:30AM", new TimeDateParser("2030-06-01T00:30:00").getTimeString());
        // The short form drops AM/PM, so 21:05 gives 9:05.
        assertEquals("9:05", new TimeDateParser("2030-06-01T21:05:00").getShortTimeString());
        assertEquals("12:30", new TimeDateParser("2030-06-01T00:30:00").getShortTimeString());
    }

    @Test
    public void offsetsRunPastMidnightIntoTheNextDay() {
        TimeDateParser start = new TimeDateParser("2030-06-01T21:30:00");
        assertEquals("9:30PM", start.getTimeByOffset(0));
        assertEquals("12:30AM", start.getTimeByOffset(180));
        // 21:30 plus 270 minutes is 02:00, and the date moves on to June 2.
        assertEquals("2030-06-02T02:00:00", start.getTimeDateByOffset(270));
        // A negative offset gives null.
        assertNull(start.getTimeByOffset(-1));
        assertEquals("12:15PM", new TimeDateParser("2030-06-01T11:45:00").getTimeByOffset(30));
    }

    @Test
    public void pickedDateAndTimeBecomeATimestampWithAZeroBasedMonth() {
        // Month 0 becomes "01" and month 11 becomes "12", as with Calendar months.
        assertEquals("2030-01-05T09:07:00", new TimeDateParser().convertToTimestamp(2030, 0, 5, 9, 7));
        assertEquals("2030-12-25T21:30:00", new TimeDateParser().convertToTimestamp(2030, 11, 25, 21, 30));
    }
}
