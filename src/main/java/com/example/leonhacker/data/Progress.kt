/*
 * Bundles XP, level, streak and freeze counts with achievements; no field has a default.
 */
package com.example.leonhacker.data

data class Progress(
    val xp: Int,
    val level: Int,
    val nextLevelXp: Int,
    val progress: Double,
    val doneCount: Int,
    val perfectDays: Int,
    val bestStreak: Int,
    val freezesAvailable: Int,
    val achievements: List<Achievement>
)
