/*
 * Click listener whose kind picks the action and how target is read. Kind 0 hides the clicked
 * view's parent. Kind 1 opens this app's store listing for a BaseReminderActivity target. Kinds 2
 * and 3 both open a tag link through openTagLink. Any other kind opens a contact's screen for a
 * PersonAdapter target.
 */
package app.reminder;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import app.core.ReminderSource;
import app.events.ContactEvent;
import app.events.DebugLog;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Kind 0 hides the parent of the clicked view. With View.GONE the parent also gives
                // up its layout space.
                if (view.getParent() != null) {
                    ((View) view.getParent()).setVisibility(View.GONE);
                    return;
                }
                return;
            case 1:
                final BaseReminderActivity activity = (BaseReminderActivity) this.target;
                if (!activity.isFinishing()) {
                    final String packageName = activity.getPackageName();
                    // A missing or empty package name gives no usable store link, so nothing
                    // opens.
                    if (packageName == null || packageName.length() < 1) {
                        return;
                    }
                    final Uri marketUri = Uri.parse("market://details?id=".concat(packageName));
                    final Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                    // The listing opens as its own document in a separate task and is kept out of
                    // the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    // If no app handles market links, the web listing is tried. If nothing handles
                    // that either, the click does nothing instead of raising
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(activity.getPackageManager()) == null) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=".concat(packageName)));
                        if (intent.resolveActivity(activity.getPackageManager()) == null) {
                            return;
                        }
                    }
                    activity.startActivity(intent);
                    return;
                }
                return;
            case 2:
                BaseReminderActivity.openTagLink((BaseReminderActivity) this.target, view);
                return;
            case 3:
                BaseReminderActivity.openTagLink((BaseReminderActivity) this.target, view);
                return;
            default:
                // Only views tagged with a ContactEvent react, and the tag supplies the contact
                // id.
                if (view != null && view.getTag() instanceof ContactEvent) {
                    final ContactEvent contactEvent = (ContactEvent) view.getTag();
                    final ReminderSource dataSource = ((PersonAdapter) this.target).dataSource;
                    // Without a data source there is no context to start the screen from, so the
                    // click is ignored.
                    if (dataSource != null) {
                        try {
                            final Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            // Appending the contact id to the Contacts content URI points the view
                            // intent at that single contact.
                            intent2.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactEvent.contactId));
                            dataSource.context.startActivity(intent2);
                        } catch (Exception e) {
                            // A failure to start the contact screen is logged and the click is
                            // dropped.
                            DebugLog.logError(e);
                        }
                    }
                }
        }
    }
}
