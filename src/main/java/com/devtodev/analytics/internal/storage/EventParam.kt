package com.devtodev.analytics.internal.storage

import app.storage.sql.SqlValue

/**
 * A column name with its value, for a row written or a condition of a where clause.
 */
internal data class EventParam(val name: String, val value: SqlValue)
