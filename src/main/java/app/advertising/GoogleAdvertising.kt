/*
 * Wraps an Android context for advertising work and declares no behavior.
 */
package app.advertising

import android.content.Context

class GoogleAdvertising(val context: Context)
