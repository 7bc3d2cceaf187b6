package com.devtodev.analytics.internal.services

import android.database.sqlite.SQLiteOpenHelper
import app.service.tasks.BackendIdentifiersTask
import app.service.tasks.ConfigReadyFlagSetter
import app.service.tasks.ReceiveSdkConfigAction
import app.service.tasks.SdkConfigUpdateNotifier
import app.storage.sql.SelectParameter
import app.storage.sql.SqlValue
import app.storage.sql.TableStore
import app.storage.sql.TextColumnType
import com.devtodev.analytics.internal.backend.Backend
import com.devtodev.analytics.internal.backend.BackendConfig
import com.devtodev.analytics.internal.backend.Identifiers
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.validator.Validator
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps the SDK config from the backend (in the project row's configuration column, its
 * exclusions in Validator) and the device's backend identifiers (in deviceIdentifiers).
 *
 * Created in DTDAnalytics.initialize as `ConfigService(databaseHelper)`, then
 * `start(projectId, applicationKey, Identifiers(deviceId))` with the project row's _id.
 */
internal class ConfigService(helper: SQLiteOpenHelper) {
    /** The config from the backend is ready. */
    @Volatile
    var isConfigReady = false

    /** Told each config that arrives from the backend, on the incoming queue. */
    var onSdkConfigUpdate: ((BackendConfig) -> Unit)? = null

    /** The config in force: the stored one until the backend answers. */
    @Volatile
    var config = BackendConfig.fromJson("{}")
        private set

    private val projects = TableStore(helper, "projects")
    private val deviceIdentifiers = TableStore(helper, "deviceIdentifiers")
    private var projectId = 0L
    private var applicationKey = ""

    /**
     * Applies the stored config at once, then asks the backend for the identifiers and the config
     * through the incoming queue.
     */
    fun start(projectId: Long, applicationKey: String, ids: Identifiers) {
        this.projectId = projectId
        this.applicationKey = applicationKey
        // A missing row or a non-text column gives '{}' and so the default config.
        val stored = projects.value(SelectParameter("configuration", TextColumnType), projectWhere()) as? SqlValue.TextValue
        // Applied before any backend call, so the stored exclusions hold from the first event. A
        // stored value that is not JSON throws out of start.
        apply(BackendConfig.fromJson(stored?.value ?: "{}"))
        // The timestamp is taken now, not when the task runs. Queued first, so the identifiers are
        // asked for before the config.
        QueueManager.runIncoming(BackendIdentifiersTask(this, projectId, applicationKey, ids, System.currentTimeMillis()))
        QueueManager.runIncoming(ReceiveSdkConfigAction(this))
    }

    /** Stores the devtodev id the backend hands out for this device; kept as it was when that fails. */
    fun getBackendIdentifiers(projectId: Long, applicationKey: String, ids: Identifiers, createTimeForConfig: Long) {
        // Null when no address is set, the call fails or the status is not 200.
        val answer = Backend.get("/identifiers", mapOf("key" to applicationKey, "deviceId" to ids.deviceIdentifier))
        // A body that is not JSON or lacks devtodevId gives null, as does no answer.
        val devtodevId = try {
            answer?.let { JSONObject(it).getLong("devtodevId") }
        } catch (e: JSONException) {
            null
        }
        if (devtodevId == null) {
            Logger.debug("[Config] No identifiers from the backend", null)
            return
        }
        val values = listOf(
            EventParam("devtodevId", SqlValue.IntegerValue(devtodevId)),
            EventParam("devtodevIdTimestamp", SqlValue.IntegerValue(createTimeForConfig))
        )
        val device = listOf(
            EventParam("projectId", SqlValue.IntegerValue(projectId)),
            EventParam("deviceIdentifier", SqlValue.TextValue(ids.deviceIdentifier))
        )
        // Update first. Zero changed rows means none exists yet for this project and device, so
        // one is inserted with both key columns and the values.
        if (deviceIdentifiers.update(values, device) == 0) deviceIdentifiers.insert(device + values)
    }

    /** Asks the backend for the config; a config that arrives is stored, applied and told. */
    fun receiveSdkConfig() {
        val answer = Backend.get("/config", mapOf("key" to applicationKey)) ?: run {
            Logger.debug("[Config] No config from the backend, the stored one stays", null)
            return
        }
        // An invalid body is neither stored nor applied, so the previous config stays.
        val received = try {
            BackendConfig.fromJson(answer)
        } catch (e: JSONException) {
            Logger.debug("[Config] The backend config is not valid", e)
            return
        }
        // The raw body is stored before applying, so the next start reads back exactly what
        // arrived.
        projects.update(listOf(EventParam("configuration", SqlValue.TextValue(answer))), projectWhere())
        apply(received)
        // Queued behind the current task, so the ready flag and the notice follow the stored and
        // applied config.
        QueueManager.runIncoming(ConfigReadyFlagSetter(this))
        QueueManager.runIncoming(SdkConfigUpdateNotifier(this, received))
    }

    private fun apply(config: BackendConfig) {
        this.config = config
        Validator.exclusions = config.exclusions
    }

    /**
     * Matches the project row by the _id given to start. It is 0 before start.
     */
    private fun projectWhere() = listOf(EventParam("_id", SqlValue.IdValue(projectId)))
}
