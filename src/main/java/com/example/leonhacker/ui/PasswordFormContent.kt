/*
 * Renders a change-password form as a composable function value that takes a ColumnScope, with
 * every piece of form state held in MutableState objects supplied by the caller. Typing writes
 * straight into those states. The button checks length and confirmation locally, then launches a
 * coroutine on the given scope that calls Api.changePassword on Dispatchers.IO. savingPassword
 * blocks repeat submits and drives the button's enabled flag and spinner, while passwordNote
 * carries a success mark or an error message back into the form.
 */
package com.example.leonhacker.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.leonhacker.data.Api
import com.example.leonhacker.ui.theme.cyan
import com.example.leonhacker.ui.theme.surfaceVariantDark
import com.example.leonhacker.ui.theme.textPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Content of the "Change password" card on the profile screen: three password
 * fields, a status note and the update button that calls the API off the main thread.
 */
internal class PasswordFormContent(
    private val current: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val confirmPassword: MutableState<String>,
    private val passwordNote: MutableState<String?>,
    private val savingPassword: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val context: Context
) : @Composable (ColumnScope) -> Unit {
    /**
     * Implementing invoke lets an instance be passed wherever a composable ColumnScope content
     * lambda is expected.
     */
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Each field shows its state's current value and writes edits back into that state, which
        // triggers recomposition.
        Field("Current password", current.value, isPassword = true) { current.value = it }
        Spacer(Modifier.height(10.dp))
        Field("New password (8+)", newPassword.value, isPassword = true) { newPassword.value = it }
        Spacer(Modifier.height(10.dp))
        Field("Confirm new password", confirmPassword.value, isPassword = true) { confirmPassword.value = it }
        // Setting the note to null on submit removes both the spacer and the text.
        passwordNote.value?.let {
            Spacer(Modifier.height(8.dp))
            // Only notes starting with the check mark count as success and show in cyan;
            // validation and API errors show in red.
            Text(
                it,
                color = if (it.startsWith("✓")) cyan else Color(0xFFF87171),
                fontSize = 12.sp
            )
        }
        Spacer(Modifier.height(12.dp))
        // The saving check inside onClick also catches clicks that land before the disabled state
        // is applied.
        Button(
            onClick = {
                if (savingPassword.value) return@Button
                if (newPassword.value.length < 8) {
                    // Length is checked before matching, so "abc" confirmed as "abc" gets this
                    // message.
                    passwordNote.value = "New password must be 8+ characters."
                    return@Button
                }
                if (newPassword.value != confirmPassword.value) {
                    passwordNote.value = "Passwords don't match."
                    return@Button
                }
                savingPassword.value = true
                passwordNote.value = null
                coroutineScope.launch {
                    try {
                        withContext(Dispatchers.IO) {
                            // The states are read when this block runs, after launch, not at click
                            // time.
                            Api.changePassword(context, current.value, newPassword.value)
                        }
                        // Reached only if changePassword returned without throwing.
                        passwordNote.value = "✓ Password changed."
                        // Fields are cleared only on success, so after a failure the user can
                        // retry without retyping.
                        current.value = ""
                        newPassword.value = ""
                        confirmPassword.value = ""
                    } catch (e: Exception) {
                        // An exception with no message shows "Failed".
                        passwordNote.value = e.message ?: "Failed"
                    } finally {
                        // Runs on both paths, so a failure doesn't leave the button disabled with
                        // its spinner.
                        savingPassword.value = false
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().height(46.dp),
            enabled = !savingPassword.value,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = surfaceVariantDark,
                contentColor = textPrimary
            )
        ) {
            if (savingPassword.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = textPrimary,
                    strokeWidth = 2.dp
                )
            } else {
                Text("Update password")
            }
        }
    }
}
