package com.example.spacelinkcustomer.ui

import androidx.compose.runtime.MutableState
import com.example.spacelinkcustomer.service.SpaceLinkRepository

/**
 * Reads both states when called, so login gets their current values.
 */
internal suspend fun loginSubmit(repo: SpaceLinkRepository, u: MutableState<String>, p: MutableState<String>) { repo.login(u.value, p.value) }
