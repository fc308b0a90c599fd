/*
 * Posted by FetchTask for a non-200 status; passes the stored response code to the callback's
 * onError.
 */
package com.solrevia.outthedoor.weather;

class ErrorRunnable implements Runnable {
    final FetchTask fetchTask;

    ErrorRunnable(FetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        fetchTask.callback.onError(fetchTask.fetcher.responseCode);
    }
}
