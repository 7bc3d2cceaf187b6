/*
 * Holds one row's params; findValueByName returns the first match's value, else null.
 */
package app.storage.sql

import com.devtodev.analytics.internal.storage.EventParam

internal data class SelectRecords(val data: List<EventParam>) {
    fun findValueByName(name: String): SqlValue? = data.find { it.name == name }?.value
}
