/*
 * Column type singleton, one of the fixed ColumnType cases for SelectParameter.
 */
package app.storage.sql

internal object BooleanColumnType : ColumnType()
