package app.storage.sql

/**
 * Sealed class representing the different column types used in database operations.
 */
internal sealed class ColumnType
