/*
 * Posted by FetchTask when the request or the parsing throws; reports a fixed code of -1 to
 * onError.
 */
package com.solrevia.outthedoor.weather;

class FailureRunnable implements Runnable{
    final FetchTask fetchTask;

    FailureRunnable(FetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        fetchTask.callback.onError(-1);
    }
}
