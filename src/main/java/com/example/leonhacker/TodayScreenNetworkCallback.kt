/*
 * Network callback that reloads the day's data when a network becomes available, handing its
 * captured scope, context, logout handler, date and states to reloadToday.
 */
package com.example.leonhacker

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.compose.runtime.MutableState
import com.example.leonhacker.data.Today
import kotlinx.coroutines.CoroutineScope

internal class TodayScreenNetworkCallback(private val scope: CoroutineScope, private val ctx: Context, private val onLogout: () -> Unit, private val syncing: MutableState<Boolean>, private val date: String, private val today: MutableState<Today?>, private val error: MutableState<String?>, private val loading: MutableState<Boolean>) : ConnectivityManager.NetworkCallback() {
    /**
     * Fires for each network that becomes available, so every reconnect starts a separate reload.
     */
    override fun onAvailable(network: Network) = scope.reloadToday(ctx, onLogout, syncing, date, today, error, loading)
}
