/*
 * Submits the login form by passing the trimmed email and the untrimmed password to Api.login and
 * returning the string it yields.
 */
package com.example.leonhacker

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.Api

internal class LoginSubmitJob(
    private val context: Context,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
) {
    suspend operator fun invoke(): String =
        Api.login(context, email.value.trim(), password.value)
}
