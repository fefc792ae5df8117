/*
 * Holds a user's account details; bio and avatar may be null.
 */
package com.example.leonhacker.data

data class Profile(
    val name: String,
    val email: String,
    val username: String,
    val bio: String?,
    val avatar: String?,
    val panels: List<String>
)
