/*
 * Copies an HTTP response body into a file on a background thread in 4 KB chunks, logging progress
 * as it goes. Back on the main thread, it runs the success callback only when the copy completed.
 * The file, body and callback are all held weakly: if either of the first two is collected before
 * doInBackground runs, nothing is copied, and a collected callback simply is not run.
 */
package app.reminder;

import android.os.AsyncTask;

import app.events.DebugLog;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public final class DownloadTask extends AsyncTask<Void, Void, Boolean> {
    public final WeakReference<File> fileRef;
    public final WeakReference<ResponseBody> streamRef;
    public final WeakReference<Runnable> callbackRef;

    public DownloadTask(final File destination, final ResponseBody responseBody, final Runnable onSuccess) {
        fileRef = new WeakReference<>(destination);
        streamRef = new WeakReference<>(responseBody);
        callbackRef = new WeakReference<>(onSuccess);
    }

    @Override
    public final Boolean doInBackground(final Void... voids) {
        final File destination = fileRef.get();
        final ResponseBody responseBody = streamRef.get();

        boolean success = false;

        if (destination != null && responseBody != null) {
            try {
                OutputStream output = null;
                InputStream input = null;
                try {
                    final byte[] buffer = new byte[4096];
                    long received = 0;
                    // May be -1 when the length is unknown; it is used only for the progress log.
                    final long fileBytes = responseBody.contentLength();
                    input = responseBody.byteStream();
                    output = new FileOutputStream(destination);

                    int b;
                    while ((b = input.read(buffer)) != -1) {
                        output.write(buffer, 0, b);
                        received += b;
                        DebugLog.logFormatted(received, fileBytes);
                    }
                    output.flush();
                } catch (Exception ex) {
                    DebugLog.logError(ex);
                    // A broken-off copy is no success, and leaves no partial file to be shown.
                    destination.delete();
                    return false;
                } finally {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                }

                // reported as done once the whole body is copied and the streams are closed
                success = true;
            } catch (Exception ex) {
                DebugLog.logError(ex);
            }
        }

        return success;
    }

    @Override
    public final void onPostExecute(final Boolean success) {
        // A false or null result, or a collected callback, skips the run.
        if (success != null && success && callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().run();
        }
    }
}
