/*
 * Writes debug messages and error stack traces to the Android log under one shared tag;
 * logFormatted fills a fixed two-placeholder download message with its arguments and, if
 * formatting throws (for example, with fewer than two arguments), logs the stack trace and then a
 * fixed fallback message.
 */
package app.events;

import android.text.TextUtils;
import android.util.Log;

import java.util.Formatter;

public abstract class DebugLog {

	/** Logging priority. */
	public static final int NONE = 0;
	
	static final String TAG = "mik";
	
	/** OS-specific newline character for debugging purposes. */ 
	static final String NL = System.getProperty("line.separator");
	
	public static void logFormatted(final Object... params) {
		final String format = "file download: %s of %s";
		String msg = null;
		try {
			msg = formatString(format, params);
		}
		catch (final Exception e) {
			logError(e);
			msg = "Error while trying to format: " + format;
		}
		if (msg != null) {
			Log.d(TAG, msg);
		}
	}
	
	private static String formatString(final String format, final Object[] params) {
		if (TextUtils.isEmpty(format)) {
			return "";
		}
		// The capacity is only an initial size hint, 23 characters plus 10 per argument, so two
		// arguments give 43; the builder grows as needed.
		int s = 23;
		for (int i = 0; i < params.length; i++) {
			s += 10;
		}
		final StringBuilder sb = new StringBuilder(s);
		final Formatter fmt = new Formatter(sb);
		fmt.format(format, params);
		final String msg = fmt.toString();
		return msg;
	}
	
	/** Logs the stack trace of the given throwable. */
	public static void logError(final Throwable e) {
		final String msg = Log.getStackTraceString(e);
		if (msg != null) {
			Log.e(DebugLog.TAG, msg);
		}
	}
    
}
