package app.storage.sql

import android.provider.BaseColumns

/**
 * Database contract object implementing BaseColumns
 */
internal object SqlContract : BaseColumns {
}
