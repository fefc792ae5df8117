/*
 * Sort choices, each with a label; Created's label reads New.
 */
package com.example.leonhacker

enum class SortMode(val label: String) {
    Old("Old"),
    Created("New"),
    Name("A–Z"),
    StreakDown("🔥 High"),
    StreakUp("🔥 Low")
}
