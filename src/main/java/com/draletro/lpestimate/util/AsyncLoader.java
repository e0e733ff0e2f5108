package com.draletro.lpestimate.util;

import com.draletro.play.utils.AppExecutors;

/**
 * Runs doInBackground on the disk executor, with onPreExecute on the calling thread and
 * onPostExecute on the main thread.
 */
public abstract class AsyncLoader<T> {

    /**
     * Runs on the thread that calls execute, and finishes before the background task is queued.
     */
    protected void onPreExecute() {
    }

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }

    /**
     * Nothing can be cancelled. If doInBackground throws, onPostExecute is never called. A null
     * result is still delivered.
     */
    public void execute() {
        onPreExecute();
        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Final so the main-thread runnable can capture the result.
                final T result = doInBackground();
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
