package com.example.spacelinkcustomer.ui

import androidx.compose.runtime.MutableState
import com.example.spacelinkcustomer.service.SpaceLinkRepository

/**
 * The flag is cleared only after sendMessage returns; if it throws, the flag stays unchanged.
 */
internal suspend fun send(repo: SpaceLinkRepository, txt: String, att: String, kind: String, name: String, s: MutableState<Boolean>) { repo.sendMessage(txt, att, kind, name); s.value = false }
