/*
 * Holds a journal entry under two date strings; mood, body and obstacles may be null.
 */
package com.example.leonhacker.data

data class JournalEntry(
    val date: String,
    val jalali: String,
    val mood: Int?,
    val body: String?,
    val obstacles: String?,
)
