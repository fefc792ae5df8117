/*
 * Lists the states UpdateController moves through while checking, downloading and installing an
 * update; the UI renders whichever one is current.
 */
package com.example.leonhacker.ui

import com.example.leonhacker.update.Updater
import java.io.File

sealed interface UpdateState {
    object Idle : UpdateState
    object Checking : UpdateState
    object UpToDate : UpdateState
    data class Available(val release: Updater.Release) : UpdateState
    data class Downloading(val release: Updater.Release, val progress: Float) : UpdateState
    /**
     * install only acts while this is the current state, and hands its file to the installer.
     */
    data class Downloaded(val release: Updater.Release, val file: File) : UpdateState
    data class Failed(val message: String) : UpdateState
}
