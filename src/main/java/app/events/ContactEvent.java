package app.events;

import android.graphics.Bitmap;
import android.provider.ContactsContract;

import java.util.Calendar;

/** Holds data about a contact event. */
public final class ContactEvent implements Comparable {
	
	// Basic info, loaded from personal contact set
	public String contactId;
	public String displayName;
	public String date;
	
	public int eventType = -1;
	
	public Bitmap photo = null;
	public int avatarResId = 0;
	
	public boolean dateValid;
	
	/**
	 * Returns whole years from the event date to cal, or -1 when the event has no usable year.
	 * Example: event 1990-05-20 and cal 2024-05-19 give yearDiff 34, monthDiff 0 and dayDiff -1,
	 * so the result is 33.
	 */
	public final int ageOn(final Calendar cal) {
		
		final Calendar eventDate = parseDate();
		// parseDate leaves year 0 when no year could be read. In a lenient Gregorian calendar,
		// year 0 normalizes to year 1 (BC), so 1 here means the event has no year.
		if (eventDate.get(Calendar.YEAR) == 1) {
			return -1;
		}
		
		final int yearDiff = cal.get(Calendar.YEAR) - eventDate.get(Calendar.YEAR);
		final int monthDiff = cal.get(Calendar.MONTH) - eventDate.get(Calendar.MONTH);
		final int dayDiff = cal.get(Calendar.DAY_OF_MONTH) - eventDate.get(Calendar.DAY_OF_MONTH);
		// The anniversary is not reached yet in cal's year if cal is in an earlier month, or in
		// the same month on an earlier day.
		if (monthDiff < 0) {
			return yearDiff - 1;
		}
		if (monthDiff == 0 && dayDiff < 0) {
			return yearDiff - 1;
		}
		return yearDiff;
	}

	/** Gets the event date as Calendar. 
	 * Sets this.dateValid according to date being parsed properly.*/
	public final Calendar parseDate() {
		
		// dateValid is reset on every call, so callers must read it straight after parsing.
		dateValid = true;
		// Example: "1990-05-20T00:00:00" becomes "1990-05-20".
		String dateString = date.split("T")[0]; // Cut off everything starting with the 'T'
		final String[] dateParts = dateString.split("-");
		int year = 0; 
		int month = 1;
		int day = 1;
		
		if (dateParts.length == 3) { // Birthday in YYYY-MM-DD format
			// A year that fails to parse stays 0 and does not clear dateValid, so dates without a
			// year still count as valid.
			try { 
				year = Integer.parseInt(dateParts[0]);
			}
			catch (Exception e) { }
			try {
				month = Integer.parseInt(dateParts[1]);
			}
			catch (Exception e) { dateValid = false; }
			try {
				day = Integer.parseInt(dateParts[2]);
			}
			catch (Exception e) { dateValid = false; }
		}
		else if (dateParts.length == 4) { // Birthday in --MM-DD format, without year
			// "--05-20" splits into "", "", "05" and "20". Index 1 is empty, so the parse fails
			// and year stays 0.
			try {
				year = Integer.parseInt(dateParts[1]);
			}
			catch (Exception e) { }
			try {
				month = Integer.parseInt(dateParts[2]);
			}
			catch (Exception e) { dateValid = false; }
			try {
				day = Integer.parseInt(dateParts[3]);
			}
			catch (Exception e) { dateValid = false; }
		}
		else { // unsupported or no birthday
			dateValid = false;
		}
		final Calendar cal = Calendar.getInstance();
		// The string month is 1-based and Calendar's is 0-based. The calendar is lenient, so an
		// out-of-range day rolls into the next month.
		cal.set(year, month - 1, day);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/** Gets the next occurrence of the event after or on the given date.
	 * Time is ignored for all, date and month from the date of the event, year from given date.
	 * Year is advanced by 1 if non-adjusted date is before given date. */
	public final Calendar nextOccurrence(final Calendar cal) {
		
		final Calendar eventDate = parseDate();
		// Moving Feb 29 into a non-leap year rolls it over to Mar 1 in a lenient calendar.
		eventDate.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		eventDate.set(Calendar.HOUR_OF_DAY, 0);
		eventDate.set(Calendar.MINUTE, 0);
		eventDate.set(Calendar.SECOND, 0);
		eventDate.set(Calendar.MILLISECOND, 0);
		// When cal is a midnight such as EventUtils.today, an event falling on that day is kept in
		// the current year and not advanced.
		if (eventDate.before(cal)) {
			eventDate.add(Calendar.YEAR, 1);
		}
		return eventDate;
	}
	
	@Override
	public final int compareTo(Object ano) { 
		final ContactEvent another =  (ContactEvent) ano;
		// Null-safe because casting null succeeds. Null arguments sort before this event.
		if (another == null) { // null's should be passed last...
			return -1;
		}
		int result = 0;

		// Sort order: Soonest next event date first, then by display name, then birthdays before other event types.
		Calendar thisNextEventDate = parseDate();
		// Each flag is captured right after its own parseDate call.
		final boolean thisDateValid = dateValid;
		Calendar anoNextEventDate = another.parseDate();
		final boolean anoDateValid = another.dateValid;
		if (!thisDateValid && !anoDateValid) { result = 0; } // both have no date
		else if (!thisDateValid) { result = 1; } // no date goes later in list
		else if (!anoDateValid) { result = -1; } // no date goes later in list
		else { // both valid, compare next date occurrence
			// EventUtils.today must already be set by updateToday before sorting.
			thisNextEventDate = this.nextOccurrence(EventUtils.today);
			anoNextEventDate = another.nextOccurrence(EventUtils.today);
			result = thisNextEventDate.compareTo(anoNextEventDate);
		}
		if (result == 0) { // Equal dates, compare by name
			if (displayName == null && another.displayName == null) {
				result = 0;
			}
			else if (displayName == null) { // Nulls should be passed last
				result = 1;
			}
			else if (another.displayName == null) { // Nulls should be passed last
				result = -1;
			}
			else {
				result = displayName.compareToIgnoreCase(another.displayName);
			}
		}
		if (result == 0) { // Equal names or missing both, birthdays go first
			if (eventType == another.eventType) {
				result = 0;
			}
			else {
				if (eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {	
					result = -1;
				}
				else {
					result = 1;
				}
			}
		}
		return result;
	}
	
}
