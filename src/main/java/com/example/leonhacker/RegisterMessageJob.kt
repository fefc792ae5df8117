/*
 * Sends a join request built from the registration form, trimming name, email and message but
 * passing the password exactly as typed, and returns the string the call yields.
 */
package com.example.leonhacker

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.Api

internal class RegisterMessageJob(
    private val context: Context,
    private val name: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val message: MutableState<String>,
) {
    suspend operator fun invoke(): String =
        Api.requestJoin(
            context,
            name.value.trim(),
            email.value.trim(),
            password.value,
            message.value.trim(),
        )
}
