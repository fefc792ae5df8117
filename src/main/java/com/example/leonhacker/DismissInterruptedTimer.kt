package com.example.leonhacker

import com.example.leonhacker.timer.TimerStore

internal object DismissInterruptedTimer : Function0<Unit> {
    override fun invoke() {
        TimerStore.dismissInterrupted()
    }
}
