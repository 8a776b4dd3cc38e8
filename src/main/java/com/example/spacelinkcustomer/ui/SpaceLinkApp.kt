package com.example.spacelinkcustomer.ui

import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.spacelinkcustomer.data.ChatMessage
import com.example.spacelinkcustomer.data.CustomerTab
import com.example.spacelinkcustomer.service.SpaceLinkRepository
import java.net.URLConnection
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// The app's screens: sign-in while logged out, else the customer's tabs. Work started here runs in
// the app-wide scope, so it goes on when a screen leaves the composition (a sign-in that succeeds).
@Composable
fun SpaceLinkApp(repo: SpaceLinkRepository) {
    val scope = rememberCoroutineScope()
    MaterialTheme(colorScheme = darkColorScheme(primary = primaryCyan, secondary = accentBlue)) {
        Surface(Modifier.fillMaxSize()) {
            if (repo.isLoggedIn.collectAsState().value) MainScreen(repo, scope) else LoginScreen(repo, scope)
        }
    }
}

@Composable
private fun LoginScreen(repo: SpaceLinkRepository, scope: CoroutineScope) {
    val server = remember { mutableStateOf(repo.serverUrl.value) }
    val user = remember { mutableStateOf("") }
    val pass = remember { mutableStateOf("") }
    val loading by repo.isLoading.collectAsState()
    val error by repo.errorMessage.collectAsState()
    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("SpaceLink Customer", color = primaryCyan, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(server.value, { server.value = it }, label = { Text("Server") }, singleLine = true)
        OutlinedTextField(user.value, { user.value = it }, label = { Text("Username") }, singleLine = true)
        OutlinedTextField(pass.value, { pass.value = it }, label = { Text("Password") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
        Button(onClick = { repo.updateServerUrl(server.value); scope.launch { loginSubmit(repo, user, pass) } }, enabled = !loading) { Text("Sign in") }
        if (loading) CircularProgressIndicator(color = primaryCyan)
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
    }
}

@Composable
private fun MainScreen(repo: SpaceLinkRepository, scope: CoroutineScope) {
    val user by repo.currentUser.collectAsState()
    val unread by repo.unreadMessageCount.collectAsState()
    val announcements by repo.announcements.collectAsState()
    var tab by remember { mutableStateOf(CustomerTab.HOME) }
    Column {
        Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(user?.name.orEmpty(), color = textWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            TextButton(onClick = repo::logout) { Text("Sign out") }
        }
        TabRow(tab.index) {
            CustomerTab.entries.forEach { t ->
                Tab(t == tab, onClick = { tab = t; if (t == CustomerTab.CHAT) repo.clearUnread() },
                    text = { Text(if (t == CustomerTab.CHAT && unread > 0) "${t.title} ($unread)" else t.title) })
            }
        }
        when (tab) {
            CustomerTab.HOME -> HomeTab(repo)
            CustomerTab.CHAT -> ChatTab(repo, scope)
            CustomerTab.USAGE -> UsageTab(repo)
            CustomerTab.NOTICES -> LazyColumn(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items(announcements) { Card(Modifier.fillMaxWidth()) { with(AnnouncementCardContent(it)) { invoke() } } }
            }
        }
    }
}

@Composable
private fun Field(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = textMuted, fontSize = 13.sp)
        Text(value, color = textWhite, fontSize = 13.sp)
    }
}

@Composable
private fun Heading(text: String) = Text(text, color = primaryCyan, fontSize = 15.sp, fontWeight = FontWeight.Bold)

@Composable
private fun HomeTab(repo: SpaceLinkRepository) {
    val devices by repo.devices.collectAsState()
    val selected by repo.selectedDeviceIndex.collectAsState()
    val info by repo.deviceInfo.collectAsState()
    val fleet by repo.fleetSummary.collectAsState()
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Heading("Devices")
        devices.forEachIndexed { i, d -> FilterChip(i == selected, onClick = { repo.selectDevice(i) }, label = { Text(d.name) }) }
        val d = devices.getOrNull(selected)
        val details = if (d != null) {
            listOf("Serial" to d.serialNumber, "Kit" to d.kitNumber, "Address" to d.serviceAddress, "Region" to d.region, "Email" to d.email, "Plan" to d.planStatus, "Active" to if (d.active) "Yes" else "No")
        } else info?.run { listOf("Serial" to serialNumber, "Kit" to kitNumber, "Address" to serviceAddress, "Region" to region, "Email" to email, "Plan" to planStatus) }
        details?.forEach { (label, value) -> Field(label, value) }
        Heading("Fleet")
        Field("Total devices", "${fleet.totalDevices}")
        Field("Active", "${fleet.activeCount}")
        Field("Unpaid", "${fleet.unpaidCount}")
        Field("Total usage", "%.2f TB".format(fleet.totalUsageTB))
        Field("Near limit", "${fleet.nearLimitCount}")
        fleet.nearLimitDevices.forEach { Field(it.deviceId, "%.2f / %.1f TB (%d%%)".format(it.usedTB, it.limitTB, it.percent)) }
    }
}

@Composable
private fun UsageTab(repo: SpaceLinkRepository) {
    val devices by repo.devices.collectAsState()
    val selected by repo.selectedDeviceIndex.collectAsState()
    val summary by repo.usageSummary.collectAsState()
    val u = devices.getOrNull(selected)?.usageSummary ?: summary
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Heading("Usage")
        Field("Used", "%.2f TB (%.0f GB)".format(u.totalTB, u.totalGB))
        Field("Limit", "%.1f TB".format(u.limitTB))
        Field("Remaining", "%.2f TB".format(u.remainingTB))
        Heading("Daily")
        u.dailyList.forEach { Field(it.date, "%.0f GB".format(it.gb)) }
    }
}

@Composable
private fun ChatTab(repo: SpaceLinkRepository, scope: CoroutineScope) {
    val messages by repo.messages.collectAsState()
    val text = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val list = rememberLazyListState()
    val resolver = LocalContext.current.contentResolver
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        val typed = text.value
        text.value = ""
        sending.value = true
        scope.launch(Dispatchers.IO) {
            val name = resolver.query(uri, null, null, null, null)?.use { if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) else null }
                ?: uri.lastPathSegment ?: "receipt"
            val mime = resolver.getType(uri) ?: URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
            val bytes = resolver.openInputStream(uri)!!.use { it.readBytes() }
            send(repo, typed, "data:$mime;base64," + Base64.getEncoder().encodeToString(bytes), "receipt", name, sending)
        }
    }
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) list.scrollToItem(messages.size - 1) }
    Column {
        @Suppress("UNCHECKED_CAST")
        LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp), list, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(messages.size, ItemKeyAt({ (it as ChatMessage).id }, messages) as (Int) -> Any, ItemContentTypeAt(NoItemKey, messages)) { MessageCard(messages[it]) }
        }
        if (sending.value) Text("Sending...", color = textMuted, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp))
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { picker.launch("image/*") }) { Icon(Icons.Default.AttachFile, "Attach receipt", tint = primaryCyan) }
            OutlinedTextField(text.value, { text.value = it }, Modifier.weight(1f), placeholder = { Text("Message") })
            IconButton(onClick = { val typed = text.value; text.value = ""; scope.launch { repo.sendMessage(typed) } }) {
                Icon(Icons.AutoMirrored.Filled.Send, "Send", tint = primaryCyan)
            }
        }
    }
}

@Composable
private fun MessageCard(m: ChatMessage) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(m.senderName, color = if (m.sender == "staff") primaryCyan else accentBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(m.timeFormatted, color = textMuted, fontSize = 11.sp)
            }
            if (m.text.isNotEmpty()) Text(m.text, color = textWhite, fontSize = 14.sp)
            m.attachment?.let { Text("${it.kind.uppercase()}: ${it.name}", color = textMuted, fontSize = 12.sp) }
            m.voucher?.let {
                Text("Voucher ${it.voucherNumber}", color = primaryCyan, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Field("Amount", "%,.2f %s".format(it.amount, it.currency))
                Field("For", it.monthKey.ifEmpty { it.date })
                Field("Paid by", it.paymentMethod)
                Field("Status", it.status)
                Text(it.companyName, color = textMuted, fontSize = 11.sp)
            }
        }
    }
}
