/*
 * Binds ContactEvent items to rows that show a name, the next occurrence as a date phrase, an icon
 * on the day itself and an avatar. Date wording is chosen by event type, by whether the occurrence
 * is today, tomorrow or later, and by whether the age is positive. The avatar is the contact photo
 * when one exists, otherwise a zodiac drawable for birthdays or a generic person drawable,
 * remembered on the event. EventUtils.today and todayMillis are refreshed when the adapter is
 * built. Each row's view holder attaches the one shared click listener, and the row's tag holds
 * the bound event.
 */
package app.reminder;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.events.ContactEvent;
import app.events.EventUtils;

import com.blogspot.fentaro.reminder.R;

import app.core.ReminderSource;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public final class PersonAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater = null;
    /**
     * One listener instance, ClickHandler code 4, shared by every row through PersonViewHolder.
     */
    public final ClickHandler clickListener = new ClickHandler(this, 4);

    /**
     * The ann patterns apply to anniversaries and the bd patterns to every other type. The Years
     * variants are chosen when age > 0, and every pattern gets age, then the formatted date.
     */
    public final String annTodayYearsText;
    public final String annTodayText;
    public final String annTomorrowYearsText;
    public final String annTomorrowText;
    public final String annYearsText;
    public final String annText;
    public final String birthdayTodayYearsText;
    public final String birthdayTodayText;
    public final String birthdayTomorrowYearsText;
    public final String birthdayTomorrowText;
    public final String birthdayYearsText;
    public final String birthdayText;

    public PersonAdapter(final Context context) {
        inflater = LayoutInflater.from(context);

        annTodayYearsText = context.getString(R.string.annTodayYears);
        annTodayText = context.getString(R.string.annToday);
        annTomorrowYearsText = context.getString(R.string.annTomorrowYears);
        annTomorrowText = context.getString(R.string.annTomorrow);
        annYearsText = context.getString(R.string.annYears);
        annText = context.getString(R.string.ann);
        birthdayTodayYearsText = context.getString(R.string.bdTodayYears);
        birthdayTodayText = context.getString(R.string.bdToday);
        birthdayTomorrowYearsText = context.getString(R.string.bdTomorrowYears);
        birthdayTomorrowText = context.getString(R.string.bdTomorrow);
        birthdayYearsText = context.getString(R.string.bdYears);
        birthdayText = context.getString(R.string.bd);

        EventUtils.updateToday();
    }

    /**
     * ContactEvent items; null gives zero rows.
     */
    public ArrayList persons;
    public ReminderSource dataSource;

    @Override
    public int getItemViewType(final int position) {
        // Every row uses the single item_person layout.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View v = inflater.inflate(R.layout.item_person, parent, false);

        return new PersonViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final PersonViewHolder holder = (PersonViewHolder) viewHolder;

        final ContactEvent event;
        // Positions outside the list bind an empty name.
        if (persons != null && position >= 0 && position < persons.size()) {
            event = (ContactEvent) persons.get(position);
        } else {
            event = null;
        }

        if (event == null) {
            holder.nameText.setText("");
        } else {
            holder.nameText.setText(event.displayName);
            final Calendar nextEvent = event.nextOccurrence(EventUtils.today);
            // Age at the next occurrence, which picks the Years wording when greater than 0.
            final int age = event.ageOn(nextEvent);
            // Integer division by the milliseconds of a day. For example, 36 hours ahead gives 1,
            // which counts as tomorrow.
            final long daysUntil = (nextEvent.getTimeInMillis() - EventUtils.todayMillis) / DateUtils.DAY_IN_MILLIS;
            boolean isToday = daysUntil == 0L;

            String whenText = null;
            // Recycled holders may still show a previous row's icon, so it is hidden before the
            // checks below.
            holder.hasIcon.setVisibility(View.GONE);

            // parseDate sets dateValid; an unparsable date is shown as the raw string, with no
            // pattern.
            event.parseDate();
            if (!event.dateValid) {
                whenText = event.date;
            } else {
                // Medium-length date in the default locale.
                whenText = DateFormat.getDateInstance(DateFormat.MEDIUM)
                        .format(nextEvent.getTime());
                String dateNamePattern;

                // Only anniversaries use the ann wording; birthdays and every other event type use
                // the birthday wording.
                if (event.eventType == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) {
                    if (isToday) {
                        dateNamePattern = age > 0 ? annTodayYearsText : annTodayText;
                        holder.hasIcon.setImageResource(R.drawable.hart);
                        holder.hasIcon.setVisibility(View.VISIBLE);
                    } else if (daysUntil == 1) {
                        dateNamePattern = age > 0 ? annTomorrowYearsText : annTomorrowText;
                    } else {
                        dateNamePattern = age > 0 ? annYearsText : annText;
                    }
                } else {
                    if (isToday) {
                        dateNamePattern = age > 0 ? birthdayTodayYearsText : birthdayTodayText;
                        holder.hasIcon.setImageResource(R.drawable.my3);
                        holder.hasIcon.setVisibility(View.VISIBLE);
                    } else if (daysUntil == 1) {
                        dateNamePattern = age > 0 ? birthdayTomorrowYearsText : birthdayTomorrowText;
                    } else {
                        dateNamePattern = age > 0 ? birthdayYearsText : birthdayText;
                    }
                }

                whenText = String.format(dateNamePattern, age, whenText);
            }

            holder.whenText.setText(whenText);

            // avatarResId 0 means no avatar has been chosen yet. Once a drawable id is stored,
            // later binds skip the photo lookup.
            if (event.avatarResId == 0) {
                // When a photo is found, avatarResId stays 0, so the photo lookup runs again on
                // every bind.
                event.photo = EventUtils.loadContactPhoto(inflater.getContext(), event.contactId);

                if (event.photo == null) {
                    // For a birthday with no photo, a zodiac drawable is picked from the next
                    // occurrence. Each cutoff day starts the next sign; for example, 20 January
                    // onward is aquarius.
                    if (event.eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                        final int month = nextEvent.get(Calendar.MONTH);
                        final int day = nextEvent.get(Calendar.DAY_OF_MONTH);
                        // Calendar.MONTH is zero-based, so +1 gives 1 to 12, and December takes
                        // the default branch. For example, 22 December gives capricorn and 21
                        // December gives sagittarius.
                        switch (month + 1) {
                            case 1:
                                event.avatarResId = day >= 20
                                        ? R.drawable.zodiac_aquarius : R.drawable.zodiac_capricorn;
                                break;
                            case 2:
                                event.avatarResId = day >= 19
                                        ? R.drawable.zodiac_pisces : R.drawable.zodiac_aquarius;
                                break;
                            case 3:
                                event.avatarResId = day >= 21
                                        ? R.drawable.zodiac_aries : R.drawable.zodiac_pisces;
                                break;
                            case 4:
                                event.avatarResId = day >= 20
                                        ? R.drawable.zodiac_taurus : R.drawable.zodiac_aries;
                                break;
                            case 5:
                                event.avatarResId = day >= 21
                                        ? R.drawable.zodiac_gemini : R.drawable.zodiac_taurus;
                                break;
                            case 6:
                                event.avatarResId = day >= 21
                                        ? R.drawable.zodiac_cancer : R.drawable.zodiac_gemini;
                                break;
                            case 7:
                                event.avatarResId = day >= 23
                                        ? R.drawable.zodiac_leo : R.drawable.zodiac_cancer;
                                break;
                            case 8:
                                event.avatarResId = day >= 23
                                        ? R.drawable.zodiac_virgo : R.drawable.zodiac_leo;
                                break;
                            case 9:
                                event.avatarResId = day >= 23
                                        ? R.drawable.zodiac_libra : R.drawable.zodiac_virgo;
                                break;
                            case 10:
                                event.avatarResId = day >= 23
                                        ? R.drawable.zodiac_scorpio : R.drawable.zodiac_libra;
                                break;
                            case 11:
                                event.avatarResId = day >= 22
                                        ? R.drawable.zodiac_sagittarius : R.drawable.zodiac_scorpio;
                                break;
                            default:
                                event.avatarResId = day >= 22
                                        ? R.drawable.zodiac_capricorn : R.drawable.zodiac_sagittarius;
                                break;
                        }
                    } else {
                        // Non-birthday events without a photo get the generic person drawable.
                        event.avatarResId = R.drawable.person;
                    }
                }
            }

            // A loaded photo takes precedence over the fallback drawable.
            if (event.photo == null) {
                holder.avatar.setImageResource(event.avatarResId);
            } else {
                holder.avatar.setImageBitmap(event.photo);
            }

            // Lets the bound event be read from the clicked row view.
            holder.itemView.setTag(event);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (persons != null) {
            count = persons.size();
        }
        return count;
    }

}
