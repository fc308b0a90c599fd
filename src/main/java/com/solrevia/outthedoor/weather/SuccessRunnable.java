/*
 * Posted by FetchTask after a 200 response parses; hands the parsed object to the callback's
 * onSuccess.
 */
package com.solrevia.outthedoor.weather;

class SuccessRunnable implements Runnable{
    final FetchTask fetchTask;
    final Object result;

    SuccessRunnable(FetchTask fetchTask, Object result) {
        this.fetchTask = fetchTask;
        this.result = result;
    }

    @Override
    public void run() {
        fetchTask.callback.onSuccess(result);
    }
}
