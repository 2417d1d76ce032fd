/*
 * Reads birthday and anniversary rows from the contacts provider into ContactEvent objects, drops
 * adjacent repeats and sorts them, schedules daily WorkManager checks, and posts a notification
 * for an event whose next occurrence is today. The static today and todayMillis hold local
 * midnight and are written only by updateToday. getUpcomingEvents calls it before computing next
 * occurrences and sorting, since ContactEvent.compareTo reads today. showNotification reads both
 * fields without refreshing them, so updateToday must have run before it.
 */
package app.events;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.blogspot.fentaro.reminder.MainActivity;
import com.blogspot.fentaro.reminder.R;
import com.blogspot.fentaro.reminder.ui.WorkerCheckEvent;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Utility functions that operate on contact events */
public abstract class EventUtils {

	/**
	 * Local midnight of the current day; null until updateToday first runs.
	 */
	public static Calendar today;
	public static float scale = 1;
	public static long todayMillis;
	public static SimpleDateFormat dateFormat;

	/**
	 * Columns fetched for each event row; getUpcomingEvents looks each one up by name, so their
	 * order here does not matter.
	 */
	public static final String[] projection = new String[] {
		ContactsContract.Data.CONTACT_ID,
		ContactsContract.Contacts.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Event.DATA,
		ContactsContract.CommonDataKinds.Event.TYPE,
	};

	/**
	 * Returns the decoded photo, or null when an argument is null, the id is not a number (the
	 * parse error is logged), the contact has no photo, or decoding fails.
	 */
	public static Bitmap loadContactPhoto(final Context ctx, 
			final String idStr) {
		if (ctx == null || idStr == null) {
			return null;
		}
		try {
			final int id = Integer.parseInt(idStr);
			final ContentResolver cntResolver = ctx.getContentResolver();
			InputStream imageStream = null;
			Bitmap picture = null;
			final Uri contentUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, id);
			imageStream = ContactsContract.Contacts
					.openContactPhotoInputStream(cntResolver, contentUri);

			if (imageStream == null) { picture = null; }
			else { picture = BitmapFactory.decodeStream(imageStream); imageStream.close(); }
			return picture;
		}
		catch (Exception e) {
			DebugLog.logError(e);
		}
		return null;
	}
	
	/**
	 * Returns null only for a null context; otherwise it returns a list, possibly empty, of
	 * birthdays and anniversaries with parsable dates, in ContactEvent sort order.
	 */
	public static ArrayList getUpcomingEvents(final Context ctx) {
		
		if (ctx == null) {
			return null;
		}
		final ArrayList<ContactEvent> eventList = new ArrayList<ContactEvent>();
    	final ContentResolver cr = ctx.getContentResolver();
    	Uri uri = ContactsContract.Data.CONTENT_URI;
    	final String selection = ContactsContract.Data.MIMETYPE + " = ? AND " +
				ContactsContract.CommonDataKinds.Event.TYPE + " in (" + 
				ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + ", " +
				ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY + ") ";
		final String[] selectionArgs = new String[] { 
				ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE };
    	// Ordering by contact id keeps each contact's rows together, which the repeat pass below
    	// relies on, since it compares each entry only with the one before it.
    	final String sortOrder = ContactsContract.Data.CONTACT_ID + ", " +
    	        ContactsContract.CommonDataKinds.Event.DATA + " DESC";
    	final Cursor c = cr.query(uri, projection, selection, selectionArgs,
    			sortOrder);
    	if (c != null) {
    		int count = c.getCount();
    		if (count > 0) {
				int index;
				ContactEvent bdayInfo;
				// A row with any needed column missing is skipped entirely rather than added
				// half-filled.
				while (c.moveToNext()) {
	    			bdayInfo = new ContactEvent();
					// getColumnIndex() returns -1 if given column name isn't found
					index = c.getColumnIndex(ContactsContract.Data.CONTACT_ID);
					if (index < 0) {
						continue;
					}
					bdayInfo.contactId = c.getString(index);
					index = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					if (index < 0) {
						continue;
					}
					bdayInfo.displayName = c.getString(index);
					// Null names and dates become empty strings so later comparisons and parsing
					// never see null; an empty date then fails parsing and the row is dropped.
					if (bdayInfo.displayName == null) {
						bdayInfo.displayName = "";
					}
					index = c.getColumnIndex(ContactsContract.CommonDataKinds.Event.DATA);
					if (index < 0) {
						continue;
					}
					bdayInfo.date = c.getString(index);
					if (bdayInfo.date == null) {
						bdayInfo.date = "";
					}
					index = c.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE);
					if (index < 0) {
						continue;
					}
					bdayInfo.eventType = c.getInt(index);
					// Called only for its side effect of setting dateValid.
					bdayInfo.parseDate();
					if (bdayInfo.dateValid) {
						eventList.add(bdayInfo);
					}
	    		}
	    	}
	    	c.close();
    	}

		// Remove contact duplicates
		String previousContactId = "";
		int previousType = -1;
		long previousNextDate = 0;
		// Needed here because nextOccurrence(today) below and the sort both read today.
		updateToday();
		for (int i = 0; i < eventList.size(); ) {
			final ContactEvent current = eventList.get(i);
			final long currentNextDate = current.nextOccurrence(today).getTimeInMillis(); 
			// An entry is a repeat when contact, type and next occurrence all match the previous
			// entry, as with adjacent 1990-05-01 and --05-01 birthday rows of one contact.
			if (current.contactId.equals(previousContactId) 
					&& current.eventType == previousType
					&& currentNextDate == previousNextDate) {
				// After removal the next entry shifts into index i, so i is not advanced.
				eventList.remove(i);
			}
			else {
				i++;
			}
			// The previous values are updated even for a removed entry, which carries the same
			// values anyway.
			previousNextDate = currentNextDate;
			previousContactId = current.contactId;
		    previousType = current.eventType;
		}
		if (!eventList.isEmpty()) {
			Collections.sort(eventList);
		}
		return eventList;
	}
	
	/**
	 * Sets today to the current date at 00:00:00.000 in the default time zone and caches its epoch
	 * millis in todayMillis.
	 */
	public static void updateToday() {
		EventUtils.today = Calendar.getInstance();
		EventUtils.today.set(Calendar.HOUR_OF_DAY, 0);
		EventUtils.today.set(Calendar.MINUTE, 0);
		EventUtils.today.set(Calendar.SECOND, 0);
		EventUtils.today.set(Calendar.MILLISECOND, 0);
		todayMillis = today.getTimeInMillis();
	}
	
	/** Joins the list items with the pipe '|' character; null items are joined as empty strings. */
	public static String join(final List list) {
		if (list == null) {
			return "";
		}
		final StringBuilder builder = new StringBuilder();
	    for (int i = 0; i < list.size(); i++) {
	    	// Items must be strings or the cast throws; for example, [a, null, b] joins to a||b,
	    	// and an empty list gives an empty string.
	    	String token = (String) list.get(i);
	    	if (token == null) {
	    		token = "";
	    	}
	        builder.append(token);
	        if (i < list.size() - 1) {
	            builder.append('|');
	        }
	    }
	    return builder.toString();
	}

	/** @param minuteOfDay Time of day at which reminders are to be set off, in minutes */
	public static void scheduleReminders(final Context ctx, final int minuteOfDay) {
		if (ctx == null) {
			return;
		}
		final Calendar cal = Calendar.getInstance();

		final Calendar remindAt = Calendar.getInstance();
		// Splits the minute count; for example, 510 gives minute 30 and hour 8.
		final int minute = minuteOfDay % 60;
		final int hour = (minuteOfDay - minute) / 60;
		// The first reminder is always set for tomorrow, so at 07:00 with a setting of 510 the
		// delay is about 25.5 hours, even though 08:30 today has not passed.
		remindAt.add(Calendar.DAY_OF_MONTH, 1);
		remindAt.set(Calendar.HOUR_OF_DAY, hour);
		remindAt.set(Calendar.MINUTE, minute);
		remindAt.set(Calendar.SECOND, 0);
		final long remindInSeconds = (remindAt.getTimeInMillis() - cal.getTimeInMillis()) / 1000;

		/* Next midnight, for a silent check when the regular reminder time
		 * is more than half an hour later. */
		remindAt.set(Calendar.HOUR_OF_DAY, 0);
		remindAt.set(Calendar.MINUTE, 0);
		remindAt.set(Calendar.SECOND, 2);
		// Delay until two seconds past the coming midnight.
		final long showMissedInSeconds = (remindAt.getTimeInMillis() - cal.getTimeInMillis()) / 1000;

		final WorkManager workMgr = WorkManager.getInstance(ctx);
		// Cancels all of this app's WorkManager work first, so calling this again replaces the
		// schedule instead of adding to it.
		workMgr.cancelAllWork();
		
		// The gap equals the reminder time in seconds minus 2, so the silent midnight check is
		// added only for settings of 31 minutes past midnight or later; for 510 the gap is 30598.
		if (remindInSeconds - showMissedInSeconds > 1850) {
	        // Set up a new silent-mode day-spanning check starting at midnight.
	        final Data.Builder builder = new Data.Builder();
	        builder.putBoolean("silent", true);
	        // The silent flag reaches WorkerCheckEvent as input data; the regular reminder below
	        // carries no input data.
	        final PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(WorkerCheckEvent.class, 1, TimeUnit.DAYS)
	        		.setInputData(builder.build())
	        		.setInitialDelay(showMissedInSeconds, TimeUnit.SECONDS)
	        		.build();
	        workMgr.enqueue(workRequest);
		}

        // Set up a new day-spanning reminder.
        final PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(WorkerCheckEvent.class, 1, TimeUnit.DAYS)
        		.setInitialDelay(remindInSeconds, TimeUnit.SECONDS)
        		.build();
        workMgr.enqueue(workRequest);
	}

	/**
	 * Posts nothing unless the event's next occurrence is today and its date parses.
	 */
	public static void showNotification(final Context ctx, final ContactEvent event, 
			final boolean isReminder, final boolean isSilent) {
		if (ctx == null || event == null) {
			return;
		}
		final Calendar eventDate = event.nextOccurrence(today);
		final long millisDiff = eventDate.getTimeInMillis() - todayMillis;
		// nextOccurrence never returns a day before today, so a quotient of 0 means the event
		// falls today rather than on a later day.
		final boolean todayInSpan = millisDiff / DateUtils.DAY_IN_MILLIS == 0;
		boolean createNew = false;
		if (todayInSpan) {
			createNew = true;
		}
		if (!createNew) {
			return;
		}

		event.parseDate();
		if (!event.dateValid) {
			return;
		}

		// A positive age selects the string variant that includes the year count.
		final int years = event.ageOn(eventDate);
		String msgText = "";
		int stringId = 0;
		final String dateStr = DateFormat.getDateInstance(DateFormat.MEDIUM)
				.format(eventDate.getTime());
		if (event.eventType != ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) {
			if (todayInSpan) {
				stringId = years > 0 ? R.string.bdTodayYears : R.string.bdToday;
			}
		} else {
			if (todayInSpan) {
				stringId = years > 0 ? R.string.annTodayYears : R.string.annToday;
			}
		}
		msgText = ctx.getString(stringId);
		// Only strings containing a %1 placeholder are formatted, with the age as first argument
		// and the medium-style date as second.
		if (msgText.contains("%1")) {
			msgText = String.format(msgText, years, dateStr);
		}
		
		// Get an instance of the Notification manager
		final NotificationManager notMgr = 
		        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		final String eventTypeStr = ctx.getString(
				event.eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY ? R.string.bds : R.string.annis);
		final String channelId = event.eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY ?
				"birthday" : "anniversary";
		// Notification channels exist only from Android 8.0; creating a channel whose id already
		// exists does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Do some channel arrangements
		    final NotificationChannel notChannel = new NotificationChannel(
		    		channelId, eventTypeStr, NotificationManager.IMPORTANCE_DEFAULT);
	        notMgr.createNotificationChannel(notChannel);
		}
		final Intent targetIntent = new Intent(ctx, MainActivity.class);
		targetIntent.putExtra("dont_notify", true);
		PendingIntent contentIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // May need FLAG_IMMUTABLE
			// Android 12 and later require an explicit mutability flag, and FLAG_IMMUTABLE exists
			// from Android 6.0.
			contentIntent = PendingIntent.getActivity(ctx, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		else {
			contentIntent = PendingIntent.getActivity(ctx, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		final int smallIconResId = R.drawable.icon_32;
		final NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(ctx, channelId)
		        .setContentTitle(event.displayName)
		        .setContentText(msgText)
		        .setContentIntent(contentIntent)
		        .setLargeIcon(loadContactPhoto(ctx, event.contactId))
		        .setAutoCancel(isReminder)
		        .setSilent(isSilent)
		        .setSmallIcon(smallIconResId);
		int notificationId;
		// Name hash plus event type gives the same id each time for one contact's event, so
		// reposting replaces the earlier notification, while that contact's birthday and
		// anniversary get different ids.
		notificationId = event.displayName == null ? 0 : event.displayName.hashCode();
		notificationId += event.eventType;
		// Will display the notification in the notification bar
		notMgr.notify(notificationId, notBuilder.build());
	}
}
