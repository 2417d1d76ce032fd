/*
 * Retrofit callback that, on success, hands the target file, response body and follow-up task to a
 * new DownloadTask and executes it.
 */
package app.reminder;

import okhttp3.ResponseBody;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DownloadCallback implements Callback {
    public final File file;
    public final Runnable callback;

    public DownloadCallback(File file, RefreshTask refreshTask) {
        this.file = file;
        callback = refreshTask;
    }

    /**
     * Failed requests are ignored, and the follow-up task never runs for them.
     */
    @Override
    public final void onFailure(Call call, Throwable th) {
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // Responses outside the 2xx range are dropped the same way.
        if (response.isSuccessful()) {
            new DownloadTask(file, (ResponseBody) response.body(), callback).execute(new Void[0]);
        }
    }
}
