package app.storage.sql

/**
 * One value read from or written to a column: a row id, or one case per [ColumnType].
 */
internal sealed class SqlValue {
    data class IdValue(val value: Long) : SqlValue()
    data class IntegerValue(val value: Long) : SqlValue()
    data class TextValue(val value: String) : SqlValue()
    data class RealValue(val value: Double) : SqlValue()
    data class NumericValue(val value: Double) : SqlValue()
    data class BooleanValue(val value: Boolean) : SqlValue()
    class BlobValue(val value: ByteArray) : SqlValue()
}
