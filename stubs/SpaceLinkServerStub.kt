// Stand-in for the provider's customer server, which can't be had here: a MockWebServer on 127.0.0.1
// whose Dispatcher computes every answer from the data in stubs/seed.json: sign-in with a session
// cookie, the dashboard, customer messages with attachments, and a WebSocket on /ws. The staff side
// is three in-process calls (staffMessage, announce, addUsage) that store first, then push an event.
package stubs

import java.io.File
import java.net.InetAddress
import java.time.LocalDate
import java.util.Base64
import java.util.UUID
import kotlin.math.roundToInt
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class SpaceLinkServerStub(seed: File = File("stubs/seed.json")) : Dispatcher() {
    private val data = JSONObject(seed.readText())
    private val server = MockWebServer()
    private val sessions = HashMap<String, JSONObject>()
    private val sockets = HashMap<String, MutableSet<WebSocket>>()
    private val files = HashMap<String, Pair<String, ByteArray>>()
    private var nextId = 0
    val url: String

    init {
        for (c in customers()) for (m in c.getJSONArray("messages").objects()) m.optJSONObject("attachment")?.let { m.put("attachment", keep(it)) }
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        url = "http://127.0.0.1:${server.port}"
    }

    fun close() = server.shutdown()

    @Synchronized
    fun isOnline(customerId: String) = sockets[customerId].orEmpty().isNotEmpty()

    @Synchronized
    fun staffMessage(customerId: String, text: String, voucher: JSONObject? = null) {
        val m = message("staff", "Support Team", text).put("voucher", voucher)
        customers().first { it.getString("id") == customerId }.getJSONArray("messages").put(m)
        push(customerId, JSONObject().put("type", "support_message").put("message", m))
    }

    @Synchronized
    fun announce(title: String, message: String, category: String, pinned: Boolean = false) {
        val a = JSONObject().put("id", "n${++nextId}").put("title", title).put("message", message).put("category", category)
            .put("pinned", pinned).put("createdAt", LocalDate.now().toString())
        data.getJSONArray("announcements").put(a)
        push(null, JSONObject().put("type", "announcement_created").put("announcement", a))
    }

    @Synchronized
    fun addUsage(deviceId: String, date: String, tb: Double) {
        for (c in customers()) for (d in c.getJSONArray("devices").objects()) if (d.getString("deviceId") == deviceId) {
            d.getJSONObject("dailyUsage").put(date, tb)
            push(c.getString("id"), JSONObject().put("type", "usage_updated").put("deviceId", deviceId).put("date", date))
        }
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path.orEmpty()
        val customer = request.getHeader("Cookie")?.let { sessions[it.substringAfter("sid=").substringBefore(";")] }
        fun signedIn(answer: (JSONObject) -> MockResponse) = customer?.let(answer) ?: json(401, JSONObject().put("error", "Not signed in"))
        return when (path) {
            "/api/customer/login" -> login(JSONObject(request.body.readUtf8()))
            "/api/customer/dashboard" -> signedIn { json(200, dashboard(it)) }
            "/api/customer/messages" -> signedIn { json(200, JSONObject().put("message", post(it, JSONObject(request.body.readUtf8())))) }
            "/ws" -> signedIn { MockResponse().withWebSocketUpgrade(listener(it.getString("id"))) }
            else -> files[path.removePrefix("/api/customer/attachments/")]?.let { (mime, bytes) ->
                MockResponse().setHeader("Content-Type", mime).setBody(Buffer().write(bytes))
            } ?: MockResponse().setResponseCode(404).setBody("Not found")
        }
    }

    private fun login(body: JSONObject): MockResponse {
        val c = customers().firstOrNull { it.getString("username") == body.optString("username") && it.getString("password") == body.optString("password") }
            ?: return json(401, JSONObject().put("error", "Invalid username or password"))
        val sid = UUID.randomUUID().toString()
        sessions[sid] = c
        return json(200, JSONObject().put("customer", JSONObject(c, arrayOf("id", "username", "name", "customerName", "machine"))))
            .addHeader("Set-Cookie", "sid=$sid; Path=/; HttpOnly")
    }

    private fun dashboard(c: JSONObject): JSONObject {
        val devices = JSONArray()
        val near = JSONArray()
        var active = 0
        var unpaid = 0
        var total = 0.0
        for (d in c.getJSONArray("devices").objects()) {
            val daily = d.getJSONObject("dailyUsage")
            val used = d.getDouble("legacyUsageTB") + daily.keys().asSequence().sumOf { daily.getDouble(it) }
            val limit = if (d.getString("planStatus") == "discount") 2.0 else 5.0
            val percent = (used / limit * 100).roundToInt()
            if (d.getBoolean("active")) active++
            if (!d.getBoolean("paid")) unpaid++
            total += used
            if (percent >= 80) near.put(JSONObject().put("deviceId", d.getString("deviceId")).put("usedTB", used).put("limitTB", limit).put("percent", percent))
            devices.put(JSONObject(d, arrayOf("deviceId", "name", "email", "serialNumber", "kitNumber", "serviceAddress", "region", "planStatus", "active"))
                .put("usage", JSONObject(d, arrayOf("legacyUsageTB", "dailyUsage"))))
        }
        val fleet = JSONObject().put("totalDevices", devices.length()).put("activeCount", active).put("unpaidCount", unpaid)
            .put("totalUsageTB", total).put("nearLimitCount", near.length()).put("nearLimitDevices", near)
        return JSONObject().put("devices", devices).put("fleetSummary", fleet)
            .put("announcements", data.getJSONArray("announcements")).put("messages", c.getJSONArray("messages"))
    }

    private fun post(c: JSONObject, body: JSONObject): JSONObject {
        val m = message("customer", c.getString("name"), body.optString("message"))
        body.optJSONObject("attachment")?.let { m.put("attachment", keep(it)) }
        c.getJSONArray("messages").put(m)
        push(c.getString("id"), JSONObject().put("type", "message_sent").put("message", m))
        return m
    }

    // Keeps an attachment's bytes from its data URL and returns what the dashboard lists for it.
    private fun keep(attachment: JSONObject): JSONObject {
        val id = "a${++nextId}"
        val dataUrl = attachment.getString("dataUrl")
        val mime = dataUrl.substringAfter("data:").substringBefore(";")
        files[id] = mime to Base64.getDecoder().decode(dataUrl.substringAfter(","))
        return JSONObject().put("id", id).put("kind", attachment.optString("kind", "receipt")).put("name", attachment.optString("name"))
            .put("mime", mime).put("url", "/api/customer/attachments/$id")
    }

    private fun message(sender: String, name: String, text: String) =
        JSONObject().put("id", "m${++nextId}").put("sender", sender).put("senderName", name).put("text", text).put("timestamp", System.currentTimeMillis())

    // Sends an event to one customer's open sockets, or to every open socket when customerId is null.
    private fun push(customerId: String?, event: JSONObject) {
        val targets = if (customerId == null) sockets.values.flatten() else sockets[customerId].orEmpty().toList()
        targets.forEach { it.send(event.toString()) }
    }

    private fun listener(customerId: String) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(this@SpaceLinkServerStub) { sockets.getOrPut(customerId) { mutableSetOf() }.add(webSocket) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            drop(webSocket)
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop(webSocket)

        private fun drop(webSocket: WebSocket) {
            synchronized(this@SpaceLinkServerStub) { sockets[customerId]?.remove(webSocket) }
        }
    }

    private fun customers() = data.getJSONArray("customers").objects()

    private fun json(code: Int, body: JSONObject) = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
}
