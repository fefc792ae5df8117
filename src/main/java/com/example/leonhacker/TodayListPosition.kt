/*
 * Reports the list's current scroll position as the first visible item index paired with its pixel
 * offset into that item.
 */
package com.example.leonhacker

import androidx.compose.foundation.lazy.LazyListState

internal class TodayListPosition(
    private val listState: LazyListState,
) : () -> Pair<Int, Int> {
    override fun invoke(): Pair<Int, Int> =
        listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset
}
