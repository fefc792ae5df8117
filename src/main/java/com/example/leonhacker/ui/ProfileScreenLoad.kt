/*
 * Loads the Profile for the profile screen by passing straight through to Api.profile.
 */
package com.example.leonhacker.ui

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Profile

internal suspend fun profileScreenLoad(ctx: Context): Profile =
    Api.profile(ctx)
