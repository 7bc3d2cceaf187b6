/*
 * Creates the install referrer client on first read and caches it, so all callers share one
 * instance.
 */
package app.referrer

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient

class ReferrerClientFactory(
    private val context: Context,
) {

    /**
     * NONE adds no locking, so the first read must not race across threads.
     */
    val client: InstallReferrerClient? by lazy(LazyThreadSafetyMode.NONE) {
        InstallReferrerClient.newBuilder(context).build()
    }

}
