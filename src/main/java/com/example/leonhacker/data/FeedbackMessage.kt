/*
 * One immutable message, with nullable avatar and image and a String timestamp.
 */
package com.example.leonhacker.data

data class FeedbackMessage(
    val from: String,
    val mine: Boolean,
    val admin: Boolean,
    val avatar: String?,
    val body: String,
    val image: String?,
    val at: String,
)
