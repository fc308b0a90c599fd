/*
 * Starts each fetch on a new thread running FetchTask, which stores the status in responseCode and
 * posts results through handler to the thread that created this fetcher.
 */
package com.solrevia.outthedoor.weather;

import android.os.Handler;

public class JsonFetcher {
    Handler handler = new Handler();
    int responseCode = -1;

    public <T> void fetchJson(final String url, final Class<T> type, final JsonCallback<T> callback) {
        Thread thread = new Thread(new FetchTask(this, url, type, callback));
        thread.start();
    }

    public interface JsonCallback<T> {
        void onSuccess(T result);

        void onError(int errorCode);
    }
}
