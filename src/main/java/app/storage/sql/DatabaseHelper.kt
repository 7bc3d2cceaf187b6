/*
 * Opens the SQLite file "devtodev.db" at schema version 3 and builds its tables. onCreate collects
 * CREATE TABLE IF NOT EXISTS statements, runs them in list order, then checks deviceIdentifiers
 * for the devtodevIdTimestamp column and adds it when absent. onUpgrade simply reruns onCreate, so
 * an upgrade only adds missing tables and that one column; tables that already exist keep their
 * old columns. onDowngrade does nothing, so a database stored at a higher version is opened as is.
 */
package app.storage.sql

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.devtodev.analytics.internal.logger.Logger

/**
 * Opens the SDK database and creates its schema
 */
internal class DatabaseHelper(
    context: Context,
    private val sqlContract: SqlContract
) : SQLiteOpenHelper(context, "devtodev.db", null, 3) {

    /**
     * Also runs from onUpgrade, so each step must tolerate tables that already exist; IF NOT
     * EXISTS makes a rerun skip present tables instead of failing.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val commands = mutableListOf<String>()
        Logger.debug("It's a clean launch of the SDK", null)
        Logger.debug("[Database Module] Successfully opened connection to database at " + db.path, null)
        // applicationKey is UNIQUE, so each key has one project row; configuration defaults to the
        // text '{}' and isMigrated to 0.
        commands.add(
            "CREATE TABLE IF NOT EXISTS projects (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\napplicationKey TEXT NOT NULL UNIQUE,\nactiveUserId INTEGER,\ntrackingAvailable INTEGER,\napplicationBundle TEXT,\napplicationVersion TEXT,\napplicationBuildVersion TEXT,\nconfiguration TEXT DEFAULT '{}' NOT NULL,\nisReferralSent TEXT,\nsavedTime INTEGER,\ncategoriesVersion INTEGER,\nisMigrated INTEGER DEFAULT 0 NOT NULL\n);"
        )
        // UNIQUE(projectId, userId) keeps one row per user per project, but SQLite treats NULLs as
        // distinct, so several rows with a NULL userId may share a projectId.
        commands.add(
            "CREATE TABLE IF NOT EXISTS users (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nprojectId INTEGER NOT NULL CONSTRAINT users_projects_id_fk REFERENCES projects (_id),\nlevel INTEGER DEFAULT 1 NOT NULL,\nsessionId INTEGER,\nuserId TEXT,\npreviousUserId TEXT,\nlastForegroundTime INTEGER,\nlastBackgroundTime INTEGER,\nisDefaultUser INTEGER,\nisResourceAggregationEnable INTEGER,\nUNIQUE(projectId, userId));"
        )
        // _id is the key DeleteEventAction matches when removing a single stored event.
        commands.add(
            "CREATE TABLE IF NOT EXISTS events (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT events_users_id_fk REFERENCES users(_id),\ncode TEXT,\neventJson TEXT\n);"
        )
        // uuid cannot be NULL; rows inserted without it get the text '{}'.
        commands.add(
            "CREATE TABLE IF NOT EXISTS reports (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT reports_users_id_fk REFERENCES users(_id),\npackagesJson TEXT,\nuuid TEXT DEFAULT '{}' NOT NULL\n);"
        )
        commands.add(
            "CREATE TABLE IF NOT EXISTS levelResource (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT levelResource_users_id_fk REFERENCES users(_id),\ntype INTEGER NOT NULL,\nname TEXT,\namount INTEGER NOT NULL\n);"
        )
        // Like levelResource, type and amount are required, and here timestamp is required too.
        commands.add(
            "CREATE TABLE IF NOT EXISTS currencyAccrualResources (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT currencyAccrualResources_users_id_fk REFERENCES users(_id),\ntype INTEGER NOT NULL,\nname TEXT,\namount INTEGER NOT NULL,\nsource TEXT,\ntimestamp INTEGER NOT NULL\n);"
        )
        // This statement has no devtodevIdTimestamp column; the check after the statements adds
        // it.
        commands.add(
            "CREATE TABLE IF NOT EXISTS deviceIdentifiers (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nprojectId INTEGER NOT NULL CONSTRAINT identifiers_projects_id_fk REFERENCES projects (_id),\ndeviceIdentifier TEXT,\npreviousDeviceIdentifier TEXT,\ndevtodevId INTEGER,\ncrossPlatformDevtodevId INTEGER,\nuuid TEXT\n);"
        )
        commands.add(
            "CREATE TABLE IF NOT EXISTS devToDevUuid (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nuuid TEXT\n);"
        )
        commands.add(
            "CREATE TABLE IF NOT EXISTS paymentMarks (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nprojectId INTEGER CONSTRAINT realPaymentMarks_projects_id_fk REFERENCES projects(_id),\norderId TEXT\n);"
        )
        commands.add(
            "CREATE TABLE IF NOT EXISTS tutorialMarkEntry (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT tutorialMarkEntry_users_id_fk REFERENCES users(_id),\nstep INTEGER\n);"
        )
        // json defaults to '[]', and updated and cleared default to 0.
        commands.add(
            "CREATE TABLE IF NOT EXISTS peopleCards (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT peopleCardEntry_users_id_fk REFERENCES  users(_id),\njson TEXT DEFAULT '[]',\nupdated INTEGER DEFAULT 0 NOT NULL,\ncleared INTEGER DEFAULT 0 NOT NULL,\nchangedKeys TEXT\n);"
        )
        commands.add(
            "CREATE TABLE IF NOT EXISTS messagingCategory (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nidentifier TEXT,\nbuttons TEXT);"
        )

        commands.add(
            "CREATE TABLE IF NOT EXISTS sdkTools (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nmetadata TEXT DEFAULT '[]');"
        )

        commands.add(
            "CREATE TABLE IF NOT EXISTS subscriptions (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nprojectId INTEGER NOT NULL CONSTRAINT identifiers_projects_id_fk REFERENCES projects (_id),\nalreadySendRestoreEvent INTEGER DEFAULT 0 NOT NULL \n);"
        )
        // execSQL runs one statement per call, so each goes separately; if one throws, the rest
        // are skipped and, since SQLiteOpenHelper wraps onCreate and onUpgrade in a transaction,
        // nothing is committed and the stored version is not updated.
        commands.forEach { db.execSQL(it) }

        run {
            // Column names are available even when the table has no rows, so this works on a fresh
            // database; the cursor is closed before the ALTER runs.
            val cursor = db.rawQuery("SELECT * FROM deviceIdentifiers", null)
            val columnNames: Array<String> = cursor.columnNames
            cursor.close()
            // On a first launch the column is always missing and gets added; on an upgrade rerun
            // it is already present, and the check avoids the duplicate-column error ALTER TABLE
            // would raise.
            if (!columnNames.asSequence().contains("devtodevIdTimestamp")) {
                // Adds the column to deviceIdentifiers tables created without it
                db.execSQL("ALTER TABLE deviceIdentifiers ADD COLUMN devtodevIdTimestamp INTEGER")
            }
        }
    }

    /**
     * Versions are ignored: for oldVersion 2 and newVersion 3, existing tables stay, missing ones
     * are created and devtodevIdTimestamp is added if absent.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    /**
     * The empty body replaces SQLiteOpenHelper's default, which throws on downgrade, so opening
     * succeeds and the tables are left untouched.
     */
    override fun onDowngrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
