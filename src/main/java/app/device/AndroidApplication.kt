/*
 * Wraps the Android context as the application object and declares no behavior.
 */
package app.device

import android.content.Context

class AndroidApplication(
    val context: Context
)
