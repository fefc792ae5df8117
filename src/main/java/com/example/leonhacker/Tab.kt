/*
 * Tabs, each pairing a label with a drawable resource id; the More tab's label reads Journal.
 */
package com.example.leonhacker

import androidx.annotation.DrawableRes

internal enum class Tab(val label: String, @DrawableRes val icon: Int) {
    Today("Today", R.drawable.ic_home),
    Calendar("Calendar", R.drawable.ic_calendar),
    Report("Report", R.drawable.ic_report),
    More("Journal", R.drawable.ic_more),
}
