/*
 * Splits a time value into display parts. The constructor strips every non-digit from the input
 * and reads the digits as milliseconds since the epoch. It formats year, two-digit day, 24-hour
 * "HH : mm" and month in the default time zone, and setType turns the month into an English name.
 * It also keeps year, month and day as ints in y, m and d, from which getWeek works out a weekday
 * name by arithmetic.
 */
package com.dortalix.dunk.operation;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimePatternCompile {

	private Pattern pattern = null;
	private Matcher matcher = null;
	/**
	 * month first holds the two-digit text from the "MM" format and is then overwritten by setType
	 * with a name; week stays null until getWeek runs.
	 */
	private String str, year, month, date, week, hour = null;
	private SimpleDateFormat simpleDateFormatYear, simpleDateFormatMonth,
			simpleDateFormatDate, simpleDateFormatHour = null;

	public TimePatternCompile(String str, String type) {
		pattern = Pattern.compile("\\D+");
		matcher = pattern.matcher(str);
		// Input like "abc123xyz" becomes "123"; input with no digits leaves an empty string, and
		// Long.parseLong below then throws NumberFormatException.
		this.str = matcher.replaceAll("");

		simpleDateFormatYear = new SimpleDateFormat("yyyy");
		year = simpleDateFormatYear.format(Long.parseLong(this.str));
		y = Integer.parseInt(year);

		simpleDateFormatMonth = new SimpleDateFormat("MM");
		month = simpleDateFormatMonth.format(Long.parseLong(this.str));
		m = Integer.parseInt(month);

		simpleDateFormatDate = new SimpleDateFormat("dd");
		date = simpleDateFormatDate.format(Long.parseLong(this.str));

		simpleDateFormatHour = new SimpleDateFormat("HH : mm");
		hour = simpleDateFormatHour.format(Long.parseLong(this.str));

		// The constructor is the only place y, m and d get values, which getWeek relies on.
		d = Integer.parseInt(date);

		setType(month, type);

	}

	/**
	 * The parameter month shadows the field, so comparisons use the digits while assignments go to
	 * the field; type "long" gives the full name and any other value the short one, so "03" with
	 * "short" gives "Mar".
	 */
	public void setType(String month, String type) {
		if (month.equals("01")) { // January
			if (type.equals("long")) {
				this.month = "January";
			} else {
				this.month = "Jan";
			}
		} else if (month.equals("02")) { // February
			if (type.equals("long")) {
				this.month = "February";
			} else {
				this.month = "Feb";
			}
		} else if (month.equals("03")) { // March
			if (type.equals("long")) {
				this.month = "March";
			} else {
				this.month = "Mar";
			}
		} else if (month.equals("04")) { // April
			if (type.equals("long")) {
				this.month = "April";
			} else {
				this.month = "Apr";
			}
		} else if (month.equals("05")) { // May
			if (type.equals("long")) {
				this.month = "May";
			} else {
				this.month = "May";
			}
		} else if (month.equals("06")) { // June
			if (type.equals("long")) {
				this.month = "June";
			} else {
				this.month = "Jun";
			}
		} else if (month.equals("07")) { // July
			if (type.equals("long")) {
				this.month = "July";
			} else {
				this.month = "Jul";
			}
		} else if (month.equals("08")) { // August
			if (type.equals("long")) {
				this.month = "August";
			} else {
				this.month = "Aug";
			}
		} else if (month.equals("09")) { // September
			if (type.equals("long")) {
				this.month = "September";
			} else {
				this.month = "Sep";
			}
		} else if (month.equals("10")) { // October
			if (type.equals("long")) {
				this.month = "October";
			} else {
				this.month = "Oct";
			}
		} else if (month.equals("11")) { // November
			if (type.equals("long")) {
				this.month = "November";
			} else {
				this.month = "Nov";
			}
		} else if (month.equals("12")) { // December
			if (type.equals("long")) {
				this.month = "December";
			} else {
				this.month = "Dec";
			}
		} else {
			// Reached only when the digits are not 01 to 12, leaving the literal text "null".
			this.month = "null";
		}
	}

	public String getStr() {
		return this.str;
	}

	public String getYear() {
		return this.year;
	}

	public String getMonth() {
		return this.month;
	}

	public String getDate() {
		return this.date;
	}

	public String getHour() {
		return this.hour;
	}

	/**
	 * Scratch state for getWeek, overwritten on every call.
	 */
	private boolean isLeapYear = false;
	private int y, m, d, yBase, mBase;

	public String getWeek(String type) {

		// Leap rule: divisible by 4 but not by 100, or divisible by 400; yBase is 2 for leap years
		// and 1 otherwise, and is subtracted in the sum below.
		if ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0) {

			isLeapYear = true;
			yBase = 2;

		} else {

			isLeapYear = false;
			yBase = 1;

		}

		if (isLeapYear) {

			switch (m) {

			case 1:

				mBase = 0;
				break;

			case 2:

				mBase = 3;
				break;

			case 3:

				mBase = 4;
				break;

			case 4:

				mBase = 0;
				break;

			case 5:

				mBase = 2;
				break;

			case 6:

				mBase = 5;
				break;

			case 7:

				mBase = 0;
				break;

			case 8:

				mBase = 3;
				break;

			case 9:

				mBase = 6;
				break;

			case 10:

				mBase = 1;
				break;

			case 11:

				mBase = 4;
				break;

			case 12:

				mBase = 6;
				break;
			}
		} else {

			switch (m) {

			case 1:

				mBase = 0;
				break;

			case 2:

				mBase = 3;
				break;

			case 3:

				mBase = 3;
				break;

			case 4:

				mBase = 6;
				break;

			case 5:

				mBase = 1;
				break;

			case 6:

				mBase = 4;
				break;

			case 7:

				mBase = 6;
				break;

			case 8:

				mBase = 2;
				break;

			case 9:

				mBase = 5;
				break;

			case 10:

				mBase = 0;
				break;

			case 11:

				mBase = 3;
				break;

			case 12:

				mBase = 5;
				break;

			}
		}

		// Integer divisions count leap days; for y 2024, m 1, d 1 it is a leap year, so yBase 2
		// and mBase 0, and 2024 + 506 + 5 - 20 - 2 + 0 + 1 = 2514, 2514 % 7 = 1, which selects
		// Monday.
		switch ((y + y / 4 + y / 400 - y / 100 - yBase + mBase + d) % 7) {

		case 0:
			if (type.equals("long")) {
				week = "Sunday";
			} else {
				week = "Sun";
			}
			break;
		case 1:
			if (type.equals("long")) {
				week = "Monday";
			} else {
				week = "Mon";
			}
			break;
		// Short names are not all three letters: Tuesday gives "Tues" and Thursday "Thur".
		case 2:
			if (type.equals("long")) {
				week = "Tuesday";
			} else {
				week = "Tues";
			}
			break;
		case 3:
			if (type.equals("long")) {
				week = "Wednesday";
			} else {
				week = "Wed";
			}
			break;
		case 4:
			if (type.equals("long")) {
				week = "Thursday";
			} else {
				week = "Thur";
			}
			break;
		case 5:
			if (type.equals("long")) {
				week = "Friday";
			} else {
				week = "Fri";
			}
			break;
		case 6:
			if (type.equals("long")) {
				week = "Saturday";
			} else {
				week = "Sat";
			}
			break;

		}

		return week;
	}
}
