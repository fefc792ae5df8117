/*
 * Handles the Send tap: checks the form, sets the in-progress flag, and uploads the trimmed
 * feedback and any screenshot on the IO dispatcher. The sending flag drives the button spinner and
 * blocks repeat taps, and onSent runs only after a successful upload.
 */
package com.example.leonhacker.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FeedbackSendClick(
    private val scope: CoroutineScope,
    private val subject: MutableState<String>,
    private val body: MutableState<String>,
    private val sending: MutableState<Boolean>,
    private val err: MutableState<String?>,
    private val onSent: () -> Unit,
    private val ctx: Context,
    private val kind: MutableState<String>,
    private val shotBytes: MutableState<ByteArray?>,
    private val shotMime: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Blank subject or body, or a send already running, makes the tap a no-op.
        if (subject.value.isBlank() || body.value.isBlank() || sending.value) {
            return
        }
        sending.value = true
        err.value = null
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    Api.sendFeedback(
                        ctx,
                        kind.value,
                        subject.value.trim(),
                        body.value.trim(),
                        shotBytes.value,
                        shotMime.value,
                    )
                }
                onSent()
            } catch (e: Exception) {
                err.value = e.message ?: "Failed"
            } finally {
                // Cleared on success and failure alike, so the button comes back after an error.
                sending.value = false
            }
        }
    }
}
