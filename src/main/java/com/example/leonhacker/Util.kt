/*
 * Small shared helpers for the UI: a tap modifier, parsing hex text into a Color with cyan as the
 * fallback, a launcher that closes the navigation drawer before running an action, and an erased
 * cast that lets composable row content be wrapped as a plain three-argument function.
 */
package com.example.leonhacker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.leonhacker.ui.theme.cyan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A plain tap handler; a disabled one ignores taps. */
fun Modifier.tap(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    clickable(enabled = enabled, onClick = onClick)

/**
 * "#rrggbb" or "#aarrggbb" as a Color. Anything else, such as a malformed colour from the server,
 * gives the accent cyan.
 */
fun hex(s: String): Color {
    val digits = s.removePrefix("#")
    // A leading minus would still parse, so negative values are rejected. Empty text, such as a
    // bare "#", and non-hex text also fall back to cyan.
    val v = digits.toLongOrNull(16)?.takeIf { it >= 0 } ?: return cyan
    return when (digits.length) {
        // Six digits carry no alpha, so full opacity is ORed in. For example, "#112233" becomes
        // 0xFF112233.
        6 -> Color(0xFF000000 or v)
        8 -> Color(v)
        else -> cyan
    }
}

/**
 * Both this extension and hex(String) would compile to a static method taking one String, so this
 * one gets a different JVM name.
 */
@JvmName("hexOf")
fun String.hex(): Color = hex(this)

/** Closes the drawer, then runs [action] once it is closed. */
fun fromDrawer(scope: CoroutineScope, drawerState: DrawerState, action: () -> Unit) {
    // close() suspends until the drawer has finished closing, so action runs after it. If the
    // scope is cancelled first, action does not run.
    scope.launch {
        drawerState.close()
        action()
    }
}

/**
 * An erased cast: a plain JVM checkcast, without the arity check that Kotlin's `as FunctionN`
 * makes, which fails on a Compose lambda (it reports the arity of its first FunctionN interface).
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> uncheckedCast(x: Any): T = x as T

/**
 * A plain Function3 block for composableLambdaInstance that draws [content] with the composer it
 * is given. A Compose lambda passed as the block itself fails when composed.
 */
internal fun rowContentBlock(content: @Composable RowScope.() -> Unit): (RowScope, Composer, Int) -> Unit =
    { scope, composer, _ -> uncheckedCast<Function3<RowScope, Composer, Int, Unit>>(content).invoke(scope, composer, 0) }
