package com.example.leonhacker

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.leonhacker.ui.ArrowButton
import com.example.leonhacker.ui.theme.textMuted
import com.example.leonhacker.ui.theme.textPrimary

@Composable
private fun InfoScreen(title: String, onBack: () -> Unit, body: List<String>) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(Modifier.padding(top = 8.dp, bottom = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            ArrowButton(Icons.Default.KeyboardArrowLeft, "Back", onBack)
            Spacer(Modifier.width(12.dp))
            Text(title, color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        body.forEach { Text(it, color = textMuted, fontSize = 14.sp, modifier = Modifier.padding(bottom = 12.dp)) }
    }
}

@Composable
internal fun PrivacyScreen(onBack: () -> Unit) = InfoScreen("Privacy", onBack, listOf(
    "Your account, habits, logs, journal, reminders and feedback are stored on the habit server so they follow you to any phone.",
    "This phone keeps your sign-in token, a copy of today for offline use, changes waiting to sync, reminders and a running timer.",
    "When the app crashes, a crash report (app version, device model, Android version and the error) is sent with the next start.",
    "Signing out removes the token and offline data from this phone.",
))

@Composable
internal fun AboutScreen(onBack: () -> Unit) = InfoScreen("About", onBack, listOf(
    stringResource(R.string.app_name),
    "Version ${BuildConfig.VERSION_NAME}",
    "A habit tracker with a Jalali calendar, timers, reminders and widgets.",
))
