// Stand-in for Google Play services (com.google.android.gms): small own code written from its
// callers, not the real library.
// The result is ready at once; the callback gets it when set.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
