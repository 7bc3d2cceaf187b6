/*
 * Runnable that builds a cp instance, stores the application context in its values field when a
 * context exists, and hands it to ab.access$2200 only if ab.access$1700 returns true.
 */
package com.appsflyer.internal;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFLogger;

final class ab$5$3 implements Runnable {
    private ab$5 callback;

    ab$5$3(ab$5 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            h appInfoHolder = new cp();
            Context context = ab.access$2100(this.callback.this$0);
            // With no context, values stays unset but the check still runs.
            if (context != null) {
                appInfoHolder.values = (Application) context.getApplicationContext();
            }
            // Send only when the check on the holder and the context data passes
            if (ab.access$1700(this.callback.this$0, appInfoHolder, ab.values(ab.access$2100(this.callback.this$0)))) {
                ab.access$2200(this.callback.this$0, appInfoHolder);
            }
        } catch (Throwable th) {
            // Catching Throwable keeps any failure from escaping run.
            AFLogger.afErrorLog(th.getMessage(), th);
        }
    }
}
