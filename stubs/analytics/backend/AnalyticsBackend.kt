// Stand-in for the analytics SDK's backend: a small HTTP server on 127.0.0.1 (port chosen at
// start) that answers the SDK config from its own settings, hands out one backend id per device id
// and keeps, in order, every report body it receives for a run to read.
package analytics.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder

class AnalyticsBackend {
    private var server: HttpServer? = null
    private var exclusions: Map<String, Set<String>> = emptyMap()
    private var eventsForReport = 40
    private val ids = LinkedHashMap<String, Long>()
    private val reports = mutableListOf<String>()

    /** The address to set as BackendSettings.serverUrl; valid after start. */
    lateinit var url: String
        private set

    fun start() {
        val created = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        created.createContext("/config") { answer(it, 200, config()) }
        created.createContext("/identifiers") { exchange ->
            val deviceId = query(exchange)["deviceId"]
            if (deviceId == null) answer(exchange, 400, "{}")
            else answer(exchange, 200, JSONObject().put("devtodevId", idFor(deviceId)).toString())
        }
        created.createContext("/report") { exchange ->
            if (exchange.requestMethod != "POST") {
                answer(exchange, 405, "{}")
            } else {
                val body = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
                synchronized(reports) { reports.add(body) }
                answer(exchange, 200, "{}")
            }
        }
        created.start()
        server = created
        url = "http://127.0.0.1:" + created.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The config the next request gets: excluded kinds (empty set = the whole kind) or values, and the report size. */
    @Synchronized
    fun setConfig(exclusions: Map<String, Set<String>>, eventsForReport: Int) {
        this.exclusions = exclusions
        this.eventsForReport = eventsForReport
    }

    /** Every report body received so far, in order. */
    fun reports(): List<String> = synchronized(reports) { reports.toList() }

    @Synchronized
    private fun config(): String {
        val excluded = JSONObject()
        exclusions.forEach { (code, values) -> excluded.put(code, JSONArray(values.toList())) }
        return JSONObject().put("exclusions", excluded).put("eventsForReport", eventsForReport).toString()
    }

    @Synchronized
    private fun idFor(deviceId: String): Long = ids.getOrPut(deviceId) { ids.size + 1L }

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    private fun answer(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
