/*
 * Immutable feedback thread record: summary fields plus its full list of FeedbackMessage entries.
 */
package com.example.leonhacker.data

data class FeedbackItem(
    val id: Long,
    val kind: String,
    val subject: String,
    val status: String,
    val created: String,
    val preview: String,
    val unread: Boolean,
    val messages: List<FeedbackMessage>,
)
