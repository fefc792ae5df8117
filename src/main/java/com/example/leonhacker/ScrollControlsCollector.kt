/*
 * Collects (index, offset) pairs and opens or closes controlsOpen by scroll direction. The
 * previous position lives in the shared Ref holders, so each emission is compared with the one
 * before it.
 */
package com.example.leonhacker

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollControlsCollector(private val lastIndex: Ref.IntRef, private val lastOffset: Ref.IntRef, private val controlsOpen: MutableState<Boolean>) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val idx = value.first
        val off = value.second
        // Within one index, the offset must move by more than 8 to count. From (2, 100), an offset
        // of 108 is neither direction, while 109 is down.
        val movedDown = idx > lastIndex.element || (idx == lastIndex.element && off > lastOffset.element + 8)
        val movedUp   = idx < lastIndex.element || (idx == lastIndex.element && off < lastOffset.element - 8)
        // Hide controls when scrolling down, unless still at the very top
        if (movedDown && (idx > 0 || off > 40)) controlsOpen.value = false
        // Show controls again when scrolling up
        if (movedUp) controlsOpen.value = true
        lastIndex.element = idx; lastOffset.element = off
    }
}
