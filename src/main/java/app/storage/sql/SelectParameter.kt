/*
 * Pairs a column name with the ColumnType to read it as.
 */
package app.storage.sql

internal data class SelectParameter(
    val columnName: String,
    val columnType: ColumnType
)
