/*
 * Adapts a per-habit key function to an index lookup over items. An out-of-range index throws.
 */
package com.example.leonhacker

import com.example.leonhacker.data.Habit

internal class ItemKeyLookup(private val key: (Habit) -> Any, private val items: List<Habit>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
