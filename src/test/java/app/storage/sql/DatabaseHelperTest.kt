/*
 * Creates a version-1 database file by hand with a deviceIdentifiers table and one row, then opens
 * it through DatabaseHelper and calls onUpgrade from 2 to 3 again after the open. The checks
 * confirm the row survives and that devtodevIdTimestamp appears exactly once, so that upgrade step
 * must not add the column a second time when it already exists.
 */
package app.storage.sql

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {

    @Test
    fun upgradeKeepsRowsAndAddsTheTimestampColumnOnce() {
        val app = RuntimeEnvironment.getApplication()
        // Parent directories are made first, since openOrCreateDatabase does not create them.
        val file = app.getDatabasePath("devtodev.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE deviceIdentifiers (_id INTEGER PRIMARY KEY AUTOINCREMENT, projectId INTEGER NOT NULL, deviceIdentifier TEXT)")
            it.execSQL("INSERT INTO deviceIdentifiers (projectId, deviceIdentifier) VALUES (1, 'device-1')")
            // Version 1 makes the helper upgrade the file when it is opened.
            it.version = 1
        }

        val helper = DatabaseHelper(app, SqlContract)
        val db = helper.writableDatabase
        helper.onUpgrade(db, 2, 3)

        db.rawQuery("SELECT * FROM deviceIdentifiers", null).use {
            // Exactly one column of that name after the open and the extra upgrade call.
            assertEquals(1, it.columnNames.count { name -> name == "devtodevIdTimestamp" })
            it.moveToFirst()
            assertEquals("device-1", it.getString(it.getColumnIndexOrThrow("deviceIdentifier")))
            assertEquals(1, it.count)
        }
        // The version stays 3 after both upgrades.
        assertEquals(3, db.version)
        helper.close()
    }
}
