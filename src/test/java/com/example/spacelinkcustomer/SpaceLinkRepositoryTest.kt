package com.example.spacelinkcustomer

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.spacelinkcustomer.service.SpaceLinkRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.SpaceLinkServerStub

@RunWith(RobolectricTestRunner::class)
class SpaceLinkRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = SpaceLinkServerStub()

    @After
    fun close() = server.close()

    private fun repositoryAt(url: String) = SpaceLinkRepository(context).apply { updateServerUrl(url) }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun serverUrlIsCleanedAndKeptButEmulatorAddressIsDropped() {
        val repo = SpaceLinkRepository(context)
        assertEquals(SpaceLinkRepository.DEFAULT_SERVER_URL, repo.serverUrl.value)
        repo.updateServerUrl("  portal.example.net/ ")
        assertEquals("https://portal.example.net", SpaceLinkRepository(context).serverUrl.value)
        repo.updateServerUrl("http://10.0.2.2:8080")
        assertEquals("http://10.0.2.2:8080", repo.serverUrl.value)
        assertEquals(SpaceLinkRepository.DEFAULT_SERVER_URL, SpaceLinkRepository(context).serverUrl.value)
    }

    @Test
    fun loginErrorsEndLoading() = runBlocking {
        val wrongPath = repositoryAt(server.url + "/nowhere")
        assertFalse(wrongPath.login("alice", "alice123"))
        assertEquals("Server error (404)", wrongPath.errorMessage.value)
        assertFalse(wrongPath.isLoading.value)
        val closedPort = repositoryAt("http://127.0.0.1:1")
        assertFalse(closedPort.login("alice", "alice123"))
        assertTrue(closedPort.errorMessage.value!!.contains("127.0.0.1:1"))
        assertFalse(closedPort.isLoading.value)
    }

    @Test
    fun dashboardComputesUsageAndKeepsFleetSummary() = runBlocking {
        val repo = repositoryAt(server.url)
        assertTrue(repo.login("alice", "alice123"))
        val (office, warehouse) = repo.devices.value.map { it.usageSummary }
        assertEquals(2.0, office.totalTB, 1e-9)
        assertEquals(5.0, office.limitTB, 0.0)
        assertEquals(3.0, office.remainingTB, 1e-9)
        assertEquals(listOf("2026-12-02" to 500.0, "2026-12-01" to 300.0), office.dailyList.map { it.date to Math.round(it.gb).toDouble() })
        assertEquals(2.0, warehouse.limitTB, 0.0)
        assertEquals(0.0, warehouse.remainingTB, 0.0)
        with(repo.fleetSummary.value) {
            assertEquals(listOf(2, 1, 1, 1), listOf(totalDevices, activeCount, unpaidCount, nearLimitCount))
            assertEquals(4.3, totalUsageTB, 1e-9)
            assertEquals(listOf("D-1002" to 115), nearLimitDevices.map { it.deviceId to it.percent })
        }
    }

    @Test
    fun webSocketEventsNotifyAndRefresh() = runBlocking {
        val repo = repositoryAt(server.url)
        repo.login("alice", "alice123")
        waitUntil { server.isOnline("c1") }
        assertTrue(repo.sendMessage("Hello"))
        // Events arrive in order: once the announcement is shown, the echo of the own message was handled.
        server.announce("Outage", "Bago is offline", "maintenance")
        waitUntil { repo.announcements.value.any { it.title == "Outage" } }
        assertEquals(0, repo.unreadMessageCount.value)
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(listOf("Outage"), notifications.map { it.extras.getString(Notification.EXTRA_TITLE) })
        server.addUsage("D-1001", "2026-12-03", 0.4)
        waitUntil { repo.devices.value[0].usageSummary.dailyList[0].date == "2026-12-03" }
        assertEquals(2.4, repo.devices.value[0].usageSummary.totalTB, 1e-9)
    }
}
