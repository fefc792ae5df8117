package com.example.leonhacker.ui

import android.content.Context

import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Category

/** Loads all habits for the habit picker. */
internal suspend fun loadAllHabits(ctx: Context): List<Category> = Api.allHabits(ctx)
