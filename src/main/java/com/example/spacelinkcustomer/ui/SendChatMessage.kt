/*
 * Forwards the text, attachment data URL, kind and name to the repository's sendMessage, and sets
 * the sending flag false once that call returns.
 */
package com.example.spacelinkcustomer.ui

import androidx.compose.runtime.MutableState
import com.example.spacelinkcustomer.service.SpaceLinkRepository

internal suspend fun send(repo: SpaceLinkRepository, text: String, attachmentDataUrl: String, kind: String, name: String, sending: MutableState<Boolean>) { repo.sendMessage(text, attachmentDataUrl, kind, name); sending.value = false }
