/*
 * Acts as the customer app's single gateway to the billing server: it logs in over HTTP, loads the
 * dashboard JSON and keeps a WebSocket open for live events. Results are published through
 * read-only StateFlows that the UI observes, while the server URL and the logged-in flag are
 * persisted in SharedPreferences. All HTTP and WebSocket traffic goes through one OkHttp client
 * whose in-memory cookie jar carries the session cookie from login to later calls. The expected
 * order is login first, then fetchDashboard and connectWebSocket, which login runs itself;
 * incoming socket events, sendMessage and manual refreshes all re-run fetchDashboard, and logout
 * closes the socket.
 */
package com.example.spacelinkcustomer.service

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import com.example.spacelinkcustomer.data.Announcement
import com.example.spacelinkcustomer.data.ChatAttachment
import com.example.spacelinkcustomer.data.ChatMessage
import com.example.spacelinkcustomer.data.CustomerDeviceItem
import com.example.spacelinkcustomer.data.CustomerUser
import com.example.spacelinkcustomer.data.DailyUsageEntry
import com.example.spacelinkcustomer.data.DeviceInfo
import com.example.spacelinkcustomer.data.FleetSummaryData
import com.example.spacelinkcustomer.data.NearLimitDevice
import com.example.spacelinkcustomer.data.UsageSummary
import com.example.spacelinkcustomer.data.VoucherData

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.json.JSONObject

/**
 * Holds all session and dashboard state for one process; every public flow is backed by a private
 * MutableStateFlow that only this class writes.
 */
class SpaceLinkRepository(private val context: Context) {
    /**
     * Stores only the server URL and the logged-in flag; user details and dashboard data are held
     * in memory and are empty again after a process restart.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("spacelink_customer_native", Context.MODE_PRIVATE)
    private val notificationManager = SpaceLinkNotificationManager(context)
    private val mainHandler = Handler(Looper.getMainLooper())

    // In-memory cookie store keyed by host, keeps the session cookies between requests
    private val cookieStore = HashMap<String, MutableList<Cookie>>()
    /**
     * Shared by login, fetchDashboard, sendMessage and connectWebSocket, so the cookie captured
     * from the login response is sent automatically on later requests to the same host, including
     * the WebSocket handshake.
     */
    internal val client = OkHttpClient.Builder()
        .cookieJar(object : CookieJar {
            // Replaces any stored cookie with the same name for that host, so the session cookie
            // is overwritten rather than duplicated; matching is by name only, not by path or
            // domain.
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = synchronized(cookieStore) {
                val host = url.host
                val list = cookieStore.getOrPut(host) { mutableListOf() }
                for (cookie in cookies) {
                    // Update or add cookie
                    list.removeAll { it.name == cookie.name }
                    list.add(cookie)
                }
            }

            // Returns a copy of the host's list so OkHttp can read it after the lock is released;
            // an unknown host yields an empty list.
            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                return synchronized(cookieStore) { cookieStore[url.host]?.toList() } ?: emptyList()
            }
        })
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .build()

    companion object {
        const val DEFAULT_SERVER_URL = "https://billing.provider.example"
    }

    /**
     * Initialised through getInitialServerUrl, so a stored emulator-local or blank address never
     * reaches a request.
     */
    private val _serverUrl = MutableStateFlow(getInitialServerUrl())
    val serverUrl: StateFlow<String> = _serverUrl.asStateFlow()

    /**
     * Restored from preferences, so after a restart this can be true while currentUser is still
     * null until the next login.
     */
    private val _isLoggedIn = MutableStateFlow(prefs.getBoolean("is_logged_in", false))
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    private val _currentUser = MutableStateFlow<CustomerUser?>(null)
    val currentUser: StateFlow<CustomerUser?> = _currentUser.asStateFlow()

    private val _devices = MutableStateFlow<List<CustomerDeviceItem>>(emptyList())
    val devices: StateFlow<List<CustomerDeviceItem>> = _devices.asStateFlow()

    /**
     * Index into devices chosen by the UI; fetchDashboard replaces the list but does not reset
     * this value.
     */
    private val _selectedDeviceIndex = MutableStateFlow(0)
    val selectedDeviceIndex: StateFlow<Int> = _selectedDeviceIndex.asStateFlow()

    private val _deviceInfo = MutableStateFlow<DeviceInfo?>(null)
    val deviceInfo: StateFlow<DeviceInfo?> = _deviceInfo.asStateFlow()

    /**
     * Headline usage for the main dashboard card, filled by fetchDashboard from the top-level
     * usage object or from the first device.
     */
    private val _usageSummary = MutableStateFlow(UsageSummary())
    val usageSummary: StateFlow<UsageSummary> = _usageSummary.asStateFlow()

    private val _fleetSummary = MutableStateFlow(FleetSummaryData())
    val fleetSummary: StateFlow<FleetSummaryData> = _fleetSummary.asStateFlow()

    private val _announcements = MutableStateFlow<List<Announcement>>(emptyList())
    val announcements: StateFlow<List<Announcement>> = _announcements.asStateFlow()

    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    private val _unreadMessageCount = MutableStateFlow(0)
    val unreadMessageCount: StateFlow<Int> = _unreadMessageCount.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * At most one live socket; connectWebSocket closes the old one before assigning, and logout
     * clears it.
     */
    private var webSocket: WebSocket? = null

    private fun getInitialServerUrl(): String {
        val saved = prefs.getString("server_url", DEFAULT_SERVER_URL) ?: DEFAULT_SERVER_URL
        return if (saved.contains("10.0.2.2") || saved.isBlank()) {
            // Replace emulator-local or blank URLs with the default and persist it
            prefs.edit().putString("server_url", DEFAULT_SERVER_URL).apply()
            DEFAULT_SERVER_URL
        } else {
            saved
        }
    }

    /**
     * Stores the index exactly as given; it is not checked against the size of the current device
     * list.
     */
    fun selectDevice(index: Int) {
        _selectedDeviceIndex.value = index
    }

    fun updateServerUrl(url: String) {
        var clean = url.trim().removeSuffix("/")
        if (!clean.startsWith("http://") && !clean.startsWith("https://")) {
            clean = "https://$clean"
        }
        _serverUrl.value = clean
        prefs.edit().putString("server_url", clean).apply()
        // Clears any earlier login error, which may have been caused by the old address.
        _errorMessage.value = null
    }

    /**
     * Runs on the IO dispatcher and returns true only after a 2xx response; on any failure it sets
     * errorMessage and returns false. isLoading stays true for the whole call, including the
     * dashboard fetch and socket setup.
     */
    suspend fun login(username: String, pass: String): Boolean = withContext(Dispatchers.IO) {
        _isLoading.value = true
        _errorMessage.value = null
        try {
            val base = _serverUrl.value
            val url = "$base/api/customer/login"
            val json = JSONObject()
            json.put("username", username)
            json.put("password", pass)

            val req = Request.Builder()
                .url(url)
                .post(json.toString().toRequestBody("application/json".toMediaType()))
                .build()

            val res = client.newCall(req).execute()
            // Reading the body with string() also closes the response, so no explicit close is
            // needed on either path.
            val bodyString = res.body?.string() ?: ""
            if (!res.isSuccessful) {
                // A JSON error body without an "error" field gives the generic credentials
                // message; a body that is not JSON gives the HTTP status code instead.
                val err = try {
                    val obj = JSONObject(bodyString)
                    obj.optString("error", "Invalid username or password")
                } catch(e: Exception) {
                    "Server error (${res.code})"
                }
                _errorMessage.value = err
                _isLoading.value = false
                return@withContext false
            }

            val obj = JSONObject(bodyString)
            // If the response lacks a "customer" object, the typed username is kept and the other
            // fields become empty strings.
            val custObj = obj.optJSONObject("customer")
            val user = CustomerUser(
                id = custObj?.optString("id", "") ?: "",
                username = custObj?.optString("username", username) ?: username,
                name = custObj?.optString("name", "") ?: "",
                customerName = custObj?.optString("customerName", "") ?: "",
                machine = custObj?.optString("machine", "") ?: ""
            )
            _currentUser.value = user
            _isLoggedIn.value = true
            // The logged-in flag is set before the dashboard fetch, so observers may switch
            // screens while data is still loading.
            prefs.edit().putBoolean("is_logged_in", true).apply()
            
            // Fetch dashboard right away
            fetchDashboard()
            
            // Connect websocket
            connectWebSocket()

            _isLoading.value = false
            return@withContext true
        } catch (e: Exception) {
            // Network errors and JSON parsing errors from the success body both end up here.
            _errorMessage.value = e.message ?: "Connection failed"
            _isLoading.value = false
            return@withContext false
        }
    }

    /**
     * Rebuilds all dashboard flows from one response. A non-2xx status or a missing body returns
     * early and leaves the previous values. An exception is only logged; flows assigned before the
     * failing step keep their new values and the later ones keep their old values.
     */
    suspend fun fetchDashboard() = withContext(Dispatchers.IO) {
        try {
            val base = _serverUrl.value
            val req = Request.Builder()
                .url("$base/api/customer/dashboard")
                .get()
                .build()
            val res = client.newCall(req).execute()
            if (!res.isSuccessful) { res.close(); return@withContext }
            val bodyString = res.body?.string() ?: return@withContext
            val obj = JSONObject(bodyString)

            val devArr = obj.optJSONArray("devices")
            val devList = mutableListOf<CustomerDeviceItem>()
            var fleetTotalTB = 0.0
            var fleetLimitTB = 0.0
            
            if (devArr != null) {
                for (i in 0 until devArr.length()) {
                    val d = devArr.getJSONObject(i)
                    val devId = d.optString("deviceId", "")
                    val dName = d.optString("name", "")
                    val dEmail = d.optString("email", "")
                    val dSerial = d.optString("serialNumber", "")
                    val dKit = d.optString("kitNumber", "")
                    val dAddr = d.optString("serviceAddress", "")
                    val dReg = d.optString("region", "")
                    val dPlan = d.optString("planStatus", "normal")

                    val uObj = d.optJSONObject("usage")
                    val dailyObj = uObj?.optJSONObject("dailyUsage")
                    val uDailyList = mutableListOf<DailyUsageEntry>()
                    // Each device total starts from legacyUsageTB and then adds every daily value.
                    var uTotalTB = uObj?.optDouble("legacyUsageTB", 0.0) ?: 0.0
                    
                    if (dailyObj != null) {
                        val keys = dailyObj.keys()
                        val sortedKeys = mutableListOf<String>()
                        while (keys.hasNext()) {
                            sortedKeys.add(keys.next())
                        }
                        // Keys are sorted as plain strings in descending order, so ISO-style date
                        // keys such as 2024-05-03 list the newest day first.
                        sortedKeys.sortDescending()
                        for (k in sortedKeys) {
                            val v = dailyObj.optDouble(k, 0.0)
                            // Daily values are in TB and converted with a factor of 1000, so 0.25
                            // TB is stored as 250 GB.
                            uDailyList.add(DailyUsageEntry(date = k, gb = v * 1000.0, tb = v))
                            uTotalTB += v
                        }
                    }
                    
                    // Any planStatus other than "discount" gets the 5 TB limit. Example: legacy
                    // 0.5 plus daily 1.2 and 0.8 gives 2.5 TB, leaving 2.5 TB on a 5 TB plan but
                    // 0.0 on a 2 TB discount plan, because the remainder is clamped at zero.
                    val uLimit = if (dPlan == "discount") 2.0 else 5.0
                    fleetTotalTB += uTotalTB
                    fleetLimitTB += uLimit

                    val uSummary = UsageSummary(
                        totalTB = uTotalTB,
                        totalGB = uTotalTB * 1000.0,
                        limitTB = uLimit,
                        remainingTB = (uLimit - uTotalTB).coerceAtLeast(0.0),
                        dailyList = uDailyList
                    )

                    devList.add(CustomerDeviceItem(
                        deviceId = devId,
                        name = dName,
                        email = dEmail,
                        serialNumber = dSerial,
                        kitNumber = dKit,
                        serviceAddress = dAddr,
                        region = dReg,
                        planStatus = dPlan,
                        active = d.optBoolean("active", true),
                        usageSummary = uSummary
                    ))
                }
            }
            _devices.value = devList

            // When the server sends no fleetSummary, the fleet flow keeps its previous value.
            // Missing counters fall back to the parsed device count, and missing total usage falls
            // back to the sum computed above.
            val fleetObj = obj.optJSONObject("fleetSummary")
            if (fleetObj != null) {
                val totDev = fleetObj.optInt("totalDevices", devList.size)
                val actCount = fleetObj.optInt("activeCount", devList.size)
                val unpCount = fleetObj.optInt("unpaidCount", 0)
                val totUsg = fleetObj.optDouble("totalUsageTB", fleetTotalTB)
                val nearCnt = fleetObj.optInt("nearLimitCount", 0)
                
                val nearArr = fleetObj.optJSONArray("nearLimitDevices")
                val nearList = mutableListOf<NearLimitDevice>()
                if (nearArr != null) {
                    for (ni in 0 until nearArr.length()) {
                        val nobj = nearArr.getJSONObject(ni)
                        nearList.add(
                            NearLimitDevice(
                                deviceId = nobj.optString("deviceId", ""),
                                usedTB = nobj.optDouble("usedTB", 0.0),
                                limitTB = nobj.optDouble("limitTB", 5.0),
                                percent = nobj.optInt("percent", 0)
                            )
                        )
                    }
                }
                
                _fleetSummary.value = FleetSummaryData(
                    totalDevices = totDev,
                    activeCount = actCount,
                    unpaidCount = unpCount,
                    totalUsageTB = totUsg,
                    nearLimitCount = nearCnt,
                    nearLimitDevices = nearList
                )
            }

            val usageObj = obj.optJSONObject("usage")
            // Device 0 supplies the defaults only when a usage object exists but lacks the key;
            // with no usage object at all the result is 0.0 TB used of 5.0 TB.
            val totalTB = usageObj?.optDouble("totalTB", if (devList.isNotEmpty()) devList[0].usageSummary.totalTB else 0.0) ?: 0.0
            val limitTB = usageObj?.optDouble("limitTB", if (devList.isNotEmpty()) devList[0].usageSummary.limitTB else 5.0) ?: 5.0
            val remainingTB = (limitTB - totalTB).coerceAtLeast(0.0)

            // The top-level daily list is an array of objects. When an entry has no "tb" value it
            // is derived from "gb", for example 300 GB gives 0.3 TB.
            val dailyArr = usageObj?.optJSONArray("dailyList")
            val dailyList = mutableListOf<DailyUsageEntry>()
            if (dailyArr != null) {
                for (i in 0 until dailyArr.length()) {
                    val d = dailyArr.getJSONObject(i)
                    val date = d.optString("date", "")
                    val gb = d.optDouble("gb", 0.0)
                    val tb = d.optDouble("tb", gb / 1000.0)
                    dailyList.add(DailyUsageEntry(date, gb, tb))
                }
            }
            
            // Fallback to device 0 daily list if primary daily list array is empty
            if (dailyList.isEmpty() && devList.isNotEmpty()) {
                dailyList.addAll(devList[0].usageSummary.dailyList)
            }

            _usageSummary.value = UsageSummary(
                totalTB = totalTB,
                totalGB = totalTB * 1000.0,
                limitTB = limitTB,
                remainingTB = remainingTB,
                dailyList = dailyList
            )

            // A server "device" object wins; otherwise the first device is copied without its id.
            // With neither present, the previous deviceInfo is kept.
            val devObj = obj.optJSONObject("device")
            if (devObj != null) {
                _deviceInfo.value = DeviceInfo(
                    id = devObj.optString("id", ""),
                    deviceId = devObj.optString("deviceId", ""),
                    name = devObj.optString("name", ""),
                    email = devObj.optString("email", ""),
                    serialNumber = devObj.optString("serialNumber", ""),
                    kitNumber = devObj.optString("kitNumber", ""),
                    serviceAddress = devObj.optString("serviceAddress", ""),
                    region = devObj.optString("region", ""),
                    planStatus = devObj.optString("planStatus", "normal")
                )
            } else if (devList.isNotEmpty()) {
                val dev = devList[0]
                _deviceInfo.value = DeviceInfo(
                    deviceId = dev.deviceId,
                    name = dev.name,
                    email = dev.email,
                    serialNumber = dev.serialNumber,
                    kitNumber = dev.kitNumber,
                    serviceAddress = dev.serviceAddress,
                    region = dev.region,
                    planStatus = dev.planStatus
                )
            }

            val annArr = obj.optJSONArray("announcements")
            val annList = mutableListOf<Announcement>()
            if (annArr != null) {
                for (i in 0 until annArr.length()) {
                    val a = annArr.getJSONObject(i)
                    annList.add(Announcement(
                        id = a.optString("id", ""),
                        title = a.optString("title", ""),
                        message = a.optString("message", a.optString("content", "")),
                        category = a.optString("category", a.optString("type", "general")),
                        pinned = a.optBoolean("pinned", false),
                        createdAt = a.optString("createdAt", a.optString("date", ""))
                    ))
                }
            }
            _announcements.value = annList

            val msgArr = obj.optJSONArray("messages")
            val msgList = mutableListOf<ChatMessage>()
            if (msgArr != null) {
                for (i in 0 until msgArr.length()) {
                    val m = msgArr.getJSONObject(i)
                    val attObj = m.optJSONObject("attachment")
                    val attachment = if (attObj != null) {
                        ChatAttachment(
                            id = attObj.optString("id", ""),
                            kind = attObj.optString("kind", "receipt"),
                            name = attObj.optString("name", ""),
                            mime = attObj.optString("mime", ""),
                            url = attObj.optString("url", "")
                        )
                    } else null

                    val vObj = m.optJSONObject("voucher")
                    val voucher = if (vObj != null) {
                        VoucherData(
                            id = vObj.optString("id", ""),
                            voucherNumber = vObj.optString("voucherNumber", ""),
                            customerName = vObj.optString("customerName", ""),
                            machineId = vObj.optString("machineId", ""),
                            amount = vObj.optDouble("amount", 0.0),
                            currency = vObj.optString("currency", "MMK"),
                            date = vObj.optString("date", ""),
                            monthKey = vObj.optString("monthKey", ""),
                            paymentMethod = vObj.optString("paymentMethod", "Bank Transfer"),
                            status = vObj.optString("status", "PAID"),
                            notes = vObj.optString("notes", ""),
                            companyName = vObj.optString("companyName", "Northwind Broadband Ltd")
                        )
                    } else null

                    // A missing timestamp becomes the current time, so such messages show the
                    // moment they were parsed.
                    val ts = m.optLong("timestamp", System.currentTimeMillis())
                    // Formats the time as a 12-hour clock with an AM/PM marker in the device
                    // locale; a new formatter is created for each message.
                    val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
                    val timeStr = sdf.format(Date(ts))

                    msgList.add(ChatMessage(
                        id = m.optString("id", ""),
                        sender = m.optString("sender", "customer"),
                        senderName = m.optString("senderName", if (m.optString("sender") == "staff") "SpaceLink Staff" else "You"),
                        text = m.optString("text", m.optString("message", "")),
                        timestamp = ts,
                        timeFormatted = timeStr,
                        attachment = attachment,
                        voucher = voucher
                    ))
                }
            }
            // The message list is replaced as a whole on each fetch, so the server response is the
            // only source of chat history.
            _messages.value = msgList

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false without a request when the text is blank and there is no attachment; a blank
     * text with an attachment is still sent, as an empty message.
     */
    suspend fun sendMessage(text: String, attachmentDataUrl: String? = null, attachmentKind: String? = null, attachmentName: String? = null): Boolean = withContext(Dispatchers.IO) {
        if (text.isBlank() && attachmentDataUrl == null) return@withContext false
        try {
            val base = _serverUrl.value
            val json = JSONObject()
            json.put("message", text.trim())
            if (attachmentDataUrl != null) {
                val attJson = JSONObject()
                // The attachment is sent inline as a data URL inside the JSON body; kind and name
                // default when not given.
                attJson.put("dataUrl", attachmentDataUrl)
                attJson.put("kind", attachmentKind ?: "receipt")
                attJson.put("name", attachmentName ?: "attachment")
                json.put("attachment", attJson)
            }

            val req = Request.Builder()
                .url("$base/api/customer/messages")
                .post(json.toString().toRequestBody("application/json".toMediaType()))
                .build()
            val res = client.newCall(req).execute()
            // Closing first is fine because isSuccessful depends only on the status code, not on
            // the body.
            res.close()
            if (res.isSuccessful) {
                // Refresh dashboard after a successful send
                fetchDashboard()
                return@withContext true
            }
            return@withContext false
        } catch (e: Exception) {
            return@withContext false
        }
    }

    /**
     * Not a suspend function; it returns once the connection is queued, and OkHttp delivers events
     * on its own threads. Only text messages are handled, so failures or closures do not reconnect
     * the socket.
     */
    fun connectWebSocket() {
        try {
            webSocket?.close(1000, "Reconnecting")
            val base = _serverUrl.value.replace("http://", "ws://").replace("https://", "wss://")
            val wsUrl = "$base/ws"
            val req = Request.Builder().url(wsUrl).build()

            webSocket = client.newWebSocket(req, object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    try {
                        val event = JSONObject(text)
                        when (event.optString("type")) {
                            "support_message", "message_sent" -> {
                                val msgObj = event.optJSONObject("message")
                                val sender = msgObj?.optString("sender", "") ?: ""
                                // If the event has no message object at all, the notification text
                                // falls back to the shorter "New message".
                                val bodyText = msgObj?.optString("text", "New message from support") ?: "New message"
                                if (sender == "staff") {
                                    notificationManager.showChatNotification("SpaceLink Support", bodyText)
                                    _unreadMessageCount.value += 1
                                }
                                // Full refresh to sync state and history
                                CoroutineScope(Dispatchers.IO).launch {
                                    fetchDashboard()
                                }
                            }
                            "announcement_created" -> {
                                val annObj = event.optJSONObject("announcement")
                                val title = annObj?.optString("title", "Notice") ?: "Notice"
                                val msg = annObj?.optString("message", "") ?: ""
                                notificationManager.showAnnouncementNotification(title, msg)
                                // Full refresh to load the new announcement
                                CoroutineScope(Dispatchers.IO).launch {
                                    fetchDashboard()
                                }
                            }
                            "usage_updated" -> {
                                // Full refresh to load the new usage
                                CoroutineScope(Dispatchers.IO).launch {
                                    fetchDashboard()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called when the user opens the chat; the count only goes back to zero here.
     */
    fun clearUnread() {
        _unreadMessageCount.value = 0
    }

    /**
     * Ends the session only on the client side: the socket is closed and the flag is cleared, but
     * dashboard flows, the selected device and the cookie store keep their contents until the next
     * fetchDashboard or restart.
     */
    fun logout() {
        webSocket?.close(1000, "Logout")
        webSocket = null
        _isLoggedIn.value = false
        _currentUser.value = null
        prefs.edit().putBoolean("is_logged_in", false).apply()
    }
}
