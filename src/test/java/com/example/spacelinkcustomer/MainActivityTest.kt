package com.example.spacelinkcustomer

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.spacelinkcustomer.service.SpaceLinkRepository
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.SpaceLinkServerStub

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val folder = TemporaryFolder()

    private val server = SpaceLinkServerStub()

    @After
    fun close() = server.close()

    private fun signIn(password: String = "alice123") {
        app.onNodeWithText("Server").performTextReplacement(server.url)
        app.onNodeWithText("Username").performTextInput("alice")
        app.onNodeWithText("Password").performTextInput(password)
        app.onNodeWithText("Sign in").performClick()
    }

    private fun waitFor(text: String) = app.waitUntil(5000) { app.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun open(tab: String) {
        signIn()
        waitFor("Alice Tan")
        app.onNodeWithText(tab).performClick()
    }

    @Test
    fun startShowsSignIn() {
        app.onNodeWithText(SpaceLinkRepository.DEFAULT_SERVER_URL).assertExists()
        app.onNodeWithText("Sign in").assertExists()
    }

    @Test
    fun signInShowsCustomerAndHome() {
        signIn()
        waitFor("Alice Tan")
        app.onNodeWithText("Home").assertIsSelected()
    }

    @Test
    fun wrongPasswordShowsServerError() {
        signIn("wrong")
        waitFor("Invalid username or password")
    }

    @Test
    fun homeListsDevicesAndSelectingOneShowsItsDetails() {
        signIn()
        waitFor("SN-1001")
        app.onNodeWithText("2.30 / 2.0 TB (115%)").assertExists()
        app.onNodeWithText("Warehouse").performClick()
        waitFor("SN-1002")
        app.onNodeWithText("SN-1001").assertDoesNotExist()
    }

    @Test
    fun usageShowsSelectedDevice() {
        open("Usage")
        waitFor("2.00 TB (2000 GB)")
        app.onNodeWithText("3.00 TB").assertExists()
        app.onNodeWithText("2026-12-02").assertExists()
        app.onNodeWithText("500 GB").assertExists()
    }

    @Test
    fun noticesShowPinnedBadgeAndCategory() {
        open("Notices")
        waitFor("PINNED")
        app.onNodeWithText("BILLING").assertExists()
    }

    @Test
    fun chatShowsHistoryWithAttachmentAndVoucher() {
        open("Chat")
        waitFor("RECEIPT: receipt.png")
        app.onNodeWithText("Voucher V-2026-12-001").assertExists()
        app.onNodeWithText("150,000.00 MMK").assertExists()
    }

    @Test
    fun typedMessageIsSent() {
        open("Chat")
        waitFor("Here is my receipt.")
        app.onNodeWithText("Message").performTextInput("Is the link back?")
        app.onNodeWithContentDescription("Send").performClick()
        waitFor("Is the link back?")
    }

    @Test
    fun pickedImageIsSentAsAttachment() {
        open("Chat")
        waitFor("Here is my receipt.")
        val image = File(folder.root, "bill.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        app.onNodeWithContentDescription("Attach receipt").performClick()
        val activity = shadowOf(app.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitFor("RECEIPT: bill.png")
    }

    @Test
    fun staffMessageNotifiesAndCountsUntilChatOpens() {
        signIn()
        waitFor("Alice Tan")
        app.waitUntil(5000) { server.isOnline("c1") }
        server.staffMessage("c1", "Your link is back up")
        waitFor("Chat (1)")
        val notifications = shadowOf(app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        app.onNodeWithText("Chat (1)").performClick()
        waitFor("Your link is back up")
        app.onNodeWithText("Chat (1)").assertDoesNotExist()
    }

    @Test
    fun signOutReturnsToSignIn() {
        signIn()
        waitFor("Sign out")
        app.onNodeWithText("Sign out").performClick()
        waitFor("Sign in")
    }
}
