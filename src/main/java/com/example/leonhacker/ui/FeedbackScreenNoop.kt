/*
 * A shared empty callback for handlers that must do nothing.
 */
package com.example.leonhacker.ui

internal val feedbackScreenNoop: () -> Unit = { }
