package com.example.leonhacker.ui

import androidx.compose.runtime.MutableState

/** Sets the confirm-freeze flag so the freeze confirmation is shown. */
internal class FreezeConfirmOpener(private val confirmFreezeState: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        // Only raises the flag; no freeze is spent here.
        setConfirmFreeze(confirmFreezeState, true)
    }
}
