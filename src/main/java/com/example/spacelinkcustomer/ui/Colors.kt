package com.example.spacelinkcustomer.ui

import androidx.compose.ui.graphics.Color

// The app's dark theme colours; text stays light on the dark surfaces.
val primaryCyan = Color(0xFF22D3EE)
val accentBlue = Color(0xFF3B82F6)
val textMuted = Color(0xFF94A3B8)
val textWhite = Color(0xFFF8FAFC)
