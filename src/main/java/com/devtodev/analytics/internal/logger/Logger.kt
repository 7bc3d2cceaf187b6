package com.devtodev.analytics.internal.logger

import android.util.Log

/**
 * The SDK's log; every line goes to the Android log under one tag.
 */
object Logger {
    private const val TAG = "DevToDev"

    fun debug(message: String, throwable: Throwable?) {
        // A null throwable logs the message alone, without a stack trace.
        Log.d(TAG, message, throwable)
    }
}
