/*
 * Passes the current username and password state values to the repository's login call, suspending
 * until it returns.
 */
package com.example.spacelinkcustomer.ui

import androidx.compose.runtime.MutableState
import com.example.spacelinkcustomer.service.SpaceLinkRepository

internal suspend fun loginSubmit(repo: SpaceLinkRepository, username: MutableState<String>, password: MutableState<String>) { repo.login(username.value, password.value) }
