package com.example.leonhacker.data

/**
 * Api.allHabits also carries habits in this type: id, name and colour are all it has.
 */
data class Category(val id: Long, val name: String, val color: String)
