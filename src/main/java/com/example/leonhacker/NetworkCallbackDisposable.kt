/*
 * Disposal step that unregisters the network callback. When the ConnectivityManager is null, it
 * does nothing.
 */
package com.example.leonhacker

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class NetworkCallbackDisposable(private val scope: DisposableEffectScope, private val cm: ConnectivityManager?, private val callback: TodayScreenNetworkCallback) : DisposableEffectResult {
    /**
     * runCatching swallows the exception thrown when the callback was never registered or was
     * already removed.
     */
    override fun dispose() { runCatching { cm?.unregisterNetworkCallback(callback) } }
}
