/*
 * Immutable unread-feedback summary: a count plus a nullable sender and preview.
 */
package com.example.leonhacker.data

data class FeedbackUnread(
    val count: Int,
    val from: String?,
    val preview: String?,
)
