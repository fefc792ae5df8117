/*
 * Fetches Today for a date with Api.today, always calling Api.flush first.
 */
package com.example.leonhacker

import android.content.Context
import com.example.leonhacker.data.Api
import com.example.leonhacker.data.Today

internal suspend fun reloadToday(context: Context, date: String): Today {
    Api.flush(context)
    return Api.today(context, date)
}
