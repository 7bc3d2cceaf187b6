package com.devtodev.analytics.internal.utils

/**
 * An advertising id is invalid when it is blank or made of zeros only (the id of a user who
 * limited ad tracking), dashes aside.
 */
fun String.isInvalidAdvertisingId(): Boolean = isBlank() || all { it == '0' || it == '-' }
