package app.storage.sql

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteProgram
import app.event.payload.StoredEvent
import com.devtodev.analytics.internal.storage.EventParam

/**
 * Reads and writes one table; every value is bound as a parameter, never written into the SQL.
 */
internal class TableStore(private val helper: SQLiteOpenHelper, val table: String) {

    /** Returns the new row id, or -1 when the row was refused. */
    fun insert(values: List<EventParam>): Long {
        val sql = "INSERT INTO $table (" + values.joinToString(",") { it.name } + ") VALUES (" +
            values.joinToString(",") { "?" } + ")"
        return helper.writableDatabase.compileStatement(sql).use { bind(it, values); it.executeInsert() }
    }

    /**
     * Rows in _id order; a NULL column is left out of its record, and _id comes back as an IdValue.
     */
    fun select(
        columns: List<SelectParameter>,
        where: List<EventParam> = emptyList(),
        operator: SqlOperator = SqlOperator.JEST_ONE
    ): List<SelectRecords> {
        val sql = "SELECT " + columns.joinToString(",") { it.columnName } + " FROM $table" +
            whereClause(where, operator) + " ORDER BY _id"
        val cursor = helper.readableDatabase.rawQueryWithFactory({ _, driver, editTable, query ->
            bind(query, where)
            SQLiteCursor(driver, editTable, query)
        }, sql, null, table)
        return cursor.use {
            val records = mutableListOf<SelectRecords>()
            while (it.moveToNext()) {
                records.add(SelectRecords(columns.mapIndexedNotNull { i, column -> read(it, i, column) }))
            }
            records
        }
    }

    /** The column's value in the first matching row; null without such a row or when it is NULL. */
    fun value(column: SelectParameter, where: List<EventParam> = emptyList()): SqlValue? =
        select(listOf(column), where).firstOrNull()?.findValueByName(column.columnName)

    /** Returns the number of rows changed. */
    fun update(values: List<EventParam>, where: List<EventParam>, operator: SqlOperator = SqlOperator.JEST_ONE): Int {
        val sql = "UPDATE $table SET " + values.joinToString(",") { it.name + "=?" } + whereClause(where, operator)
        return helper.writableDatabase.compileStatement(sql).use { bind(it, values + where); it.executeUpdateDelete() }
    }

    /** Deletes, among the given records, the rows that match the params. */
    fun delete(records: List<StoredEvent>, params: List<EventParam>, operator: SqlOperator) {
        if (records.isEmpty()) return
        val ids = records.map { EventParam("_id", SqlValue.IdValue(it.id)) }
        var sql = "DELETE FROM $table WHERE _id IN (" + ids.joinToString(",") { "?" } + ")"
        if (params.isNotEmpty()) sql += " AND " + params.joinToString(" AND ") { it.name + operator.symbol }
        helper.writableDatabase.compileStatement(sql).use { bind(it, ids + params); it.executeUpdateDelete() }
    }

    fun count(): Int = helper.readableDatabase.rawQuery("SELECT COUNT(*) FROM $table", null).use {
        it.moveToFirst()
        it.getInt(0)
    }

    private fun whereClause(where: List<EventParam>, operator: SqlOperator): String =
        if (where.isEmpty()) "" else " WHERE " + where.joinToString(" AND ") { it.name + operator.symbol }

    private fun bind(program: SQLiteProgram, params: List<EventParam>) {
        params.forEachIndexed { i, param ->
            val index = i + 1
            when (val value = param.value) {
                is SqlValue.IdValue -> program.bindLong(index, value.value)
                is SqlValue.IntegerValue -> program.bindLong(index, value.value)
                is SqlValue.TextValue -> program.bindString(index, value.value)
                is SqlValue.RealValue -> program.bindDouble(index, value.value)
                is SqlValue.NumericValue -> program.bindDouble(index, value.value)
                is SqlValue.BooleanValue -> program.bindLong(index, if (value.value) 1L else 0L)
                is SqlValue.BlobValue -> program.bindBlob(index, value.value)
            }
        }
    }

    private fun read(cursor: Cursor, index: Int, column: SelectParameter): EventParam? {
        if (cursor.isNull(index)) return null
        val value = when {
            column.columnName == "_id" -> SqlValue.IdValue(cursor.getLong(index))
            column.columnType === IntegerColumnType -> SqlValue.IntegerValue(cursor.getLong(index))
            column.columnType === TextColumnType -> SqlValue.TextValue(cursor.getString(index))
            column.columnType === RealColumnType -> SqlValue.RealValue(cursor.getDouble(index))
            column.columnType === NumericColumnType -> SqlValue.NumericValue(cursor.getDouble(index))
            column.columnType === BooleanColumnType -> SqlValue.BooleanValue(cursor.getLong(index) != 0L)
            else -> SqlValue.BlobValue(cursor.getBlob(index))
        }
        return EventParam(column.columnName, value)
    }
}
