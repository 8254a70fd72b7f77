// Stand-in for Play services' PendingResult (com.google.android.gms.common.api): a result worked out later.
// Subclasses say how (compute()); setResultCallback works it out on the main thread after what is already
// queued there (such as the GoogleApiClient connection) and hands it to the callback; await works it out
// at once.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public abstract class PendingResult<R extends Result> {

    private R result;

    protected PendingResult() {
    }

    /** Works out the result; called at most once. */
    protected abstract R compute();

    private synchronized R get() {
        if (result == null) {
            result = compute();
        }
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(get());
            }
        });
    }

    /** Blocks no longer than computing takes: the result at once. */
    public R await() {
        return get();
    }
}
