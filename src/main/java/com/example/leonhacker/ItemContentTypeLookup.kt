/*
 * Adapts the per-habit content-type function to an index lookup over items. The index must be
 * within range.
 */
package com.example.leonhacker

import com.example.leonhacker.data.Habit

internal class ItemContentTypeLookup(private val contentType: (Habit) -> Any?, private val items: List<Habit>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
