/*
 * Robolectric tests of the contacts event list and the permission flow around it. Tests add events
 * to the base class's contacts provider before launching MainActivity, then read the list back
 * through its RecyclerView rows and their tags. eventRules exercises ContactEvent's parsing, age
 * and ordering directly. The other tests cover the empty state and the repeat request when
 * contacts are denied, the notification request after a grant, the jump to app settings after a
 * repeated denial, and opening a contact from a row.
 */
package com.blogspot.fentaro.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.events.ContactEvent;
import app.events.EventUtils;

import host.AppHost;
import host.ContactsProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ContactsListTest extends AppTestBase {

    /**
     * Formats the date the given number of days from today in the default locale's medium style,
     * matching the row text; medium(0) is today, medium(1) tomorrow.
     */
    private static String medium(int days) {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());
    }

    /** The contacts stand-in, keeping each cursor that it hands out. */
    public static class KeptCursors extends ContactsProvider {
        /**
         * Every cursor handed out, in query order, so a test can check that the app closed it.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            final Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void listsEachContactsNextEventSoonestFirstOnce() {
        // Registering under ContactsContract.AUTHORITY puts this subclass in place as the contacts
        // provider, and assigning it to contacts makes addEvent feed it.
        final KeptCursors kept = Robolectric.setupContentProvider(KeptCursors.class, ContactsContract.AUTHORITY);
        contacts = kept;
        // Type 3 is Android's birthday event type and 1 its anniversary; Anna gets a dated
        // birthday and a yearless one on the same day.
        contacts.addEvent(1, "Anna", date(0, 30), 3);
        // Prefixing "--" to the text past its fifth character gives the yearless form that
        // eventRules parses.
        contacts.addEvent(1, "Anna", "--" + date(0, 0).substring(5), 3);
        contacts.addEvent(2, "Ben", "--" + date(1, 0).substring(5), 3);
        contacts.addEvent(3, "Carla", date(10, 5), 1);
        // An unparseable date gets no row.
        contacts.addEvent(4, "Dora", "sometime", 3);

        final MainActivity activity = launchAllowed();

        // Anna appears once, with the dated event that gives an age; Ben's yearless birthday has
        // no age; Carla's anniversary is ten days off, so she sorts last.
        assertEquals(Arrays.asList("Anna | Turns 30 today, " + medium(0), "Ben | Birthday tomorrow, " + medium(1),
                "Carla | 5 years married on " + medium(10)), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmpty).getVisibility());
        final RecyclerView list = activity.findViewById(R.id.rvEvents);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ivHas).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ivHas).getVisibility());
        // No photos: birthdays get their zodiac sign, anniversaries the person.
        assertEquals(R.drawable.person, ((ContactEvent) list.getChildAt(2).getTag()).avatarResId);
        assertNotEquals(R.drawable.person, ((ContactEvent) list.getChildAt(0).getTag()).avatarResId);
        // The first cursor the app queried was closed after reading.
        assertTrue(kept.cursors.get(0).isClosed());
    }

    @Test
    public void eventRules() {
        final ContactEvent yearless = event("Bo", "--05-20", 3);
        final Calendar cal = yearless.parseDate();
        assertTrue(yearless.dateValid);
        // Calendar months start at 0, so 4 is May.
        assertEquals(4, cal.get(Calendar.MONTH));
        // Without a year no age can be known, which ageOn reports as -1.
        assertEquals(-1, yearless.ageOn(Calendar.getInstance()));

        final ContactEvent born = event("Al", "1990-05-20T00:00:00", 3);
        final Calendar dayBefore = born.parseDate();
        dayBefore.set(2024, Calendar.MAY, 19);
        // 2024 minus 1990 is 34, but on the day before the birthday the age is still 33.
        assertEquals(33, born.ageOn(dayBefore));

        EventUtils.updateToday();
        // A date in neither accepted form, used to test how undated events sort.
        final ContactEvent broken = event("Al", "20.05.1990", 3);
        final ContactEvent anniversary = event("Al", "1990-05-20", 1);
        // Undated last; on the same day and name, birthdays first.
        assertTrue(broken.compareTo(born) > 0);
        assertTrue(born.compareTo(anniversary) < 0);
        // A null event sorts after any real one.
        assertTrue(born.compareTo(null) < 0);
    }

    /**
     * Builds an event with only a name, a date string and a type set.
     */
    private static ContactEvent event(String name, String date, int type) {
        final ContactEvent event = new ContactEvent();
        event.displayName = name;
        event.date = date;
        event.eventType = type;
        return event;
    }

    @Test
    public void withoutContactsTheEmptyTextShowsAndAsksAgain() {
        // launch(null) grants nothing, so the app starts without contacts access.
        final MainActivity activity = launch(null);
        final ShadowActivity shadow = shadowOf(activity);
        final ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, first.requestedPermissions[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvEvents).getVisibility());

        // A tap on the empty text asks for contacts again.
        activity.findViewById(R.id.tvEmpty).performClick();

        // assertNotSame shows that a fresh request was made rather than the first one seen again.
        assertNotSame(first, shadow.getLastRequestedPermission());
        assertEquals(Manifest.permission.READ_CONTACTS, shadow.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void contactsGrantedAsksNotifications() {
        final MainActivity activity = launch(null);
        final ShadowActivity shadow = shadowOf(activity);
        // Granting the contacts request leads the app to ask for POST_NOTIFICATIONS next.
        AppHost.answerPermissions(activity, true);

        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadow.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aDenialAsksAgainAndOneWithin444msOpensSettings() {
        final MainActivity activity = launch(null);
        final ShadowActivity shadow = shadowOf(activity);
        final ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        AppHost.answerPermissions(activity, false);

        final ShadowActivity.PermissionsRequest again = shadow.getLastRequestedPermission();
        assertNotSame(first, again);
        // After a single denial only a repeat request follows, with no settings screen.
        assertEquals(null, nextStarted(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        // The system no longer asks: the denial comes straight back.
        AppHost.answerPermissions(activity, false);

        final Intent settings = nextStarted(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings intent targets this app's details page through a package: URI.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
    }

    @Test
    public void tappingARowOpensTheContact() {
        contacts.addEvent(7, "Eve", date(3, 20), 3);
        final MainActivity activity = launchAllowed();
        final RecyclerView list = activity.findViewById(R.id.rvEvents);

        list.getChildAt(0).performClick();

        final Intent opened = nextStarted(activity, Intent.ACTION_VIEW);
        // The contact URI ends in the contact id that was given to addEvent.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), opened.getData());
    }
}
