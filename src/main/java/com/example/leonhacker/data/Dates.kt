/*
 * Turns ISO dates into a Jalali year, month and day, and into readable labels. toJalali estimates
 * the year from the day count since the anchor, corrects it against yearStart, then splits the day
 * of the year into month and day. jalaliLabel formats that result. Nothing is kept between calls
 * besides the fixed month names and anchor.
 */
package com.example.leonhacker.data

import java.time.LocalDate
import java.time.ZoneId

/**
 * Days travel as ISO yyyy-MM-dd; their Jalali (solar Hijri) form is worked out here with the
 * 33-year rule: Jalali year y is a leap year when (25y + 11) mod 33 < 8. The rule agrees with the
 * observed calendar from 1250 to 1600 AP (1871-2221).
 */
object Dates {

    private val MONTHS = listOf(
        "Farvardin", "Ordibehesht", "Khordad", "Tir", "Mordad", "Shahrivar",
        "Mehr", "Aban", "Azar", "Dey", "Bahman", "Esfand",
    )

    // 1 Farvardin 1400 fell on 2021-03-21; every other year start is counted from it.
    private const val ANCHOR_YEAR = 1400
    private val ANCHOR_DAY = LocalDate.of(2021, 3, 21).toEpochDay()

    /** Today in the default time zone, as yyyy-MM-dd. */
    fun today(): String = LocalDate.now(ZoneId.systemDefault()).toString()

    /**
     * Jalali year, month (1-12) and day of a yyyy-MM-dd date, or null when the text is no such
     * date. For example, 2024-03-20 gives [1403, 1, 1].
     */
    fun toJalali(iso: String): IntArray? {
        // Text that doesn't parse becomes null here, so callers get null rather than an exception.
        val n = runCatching { LocalDate.parse(iso) }.getOrNull()?.toEpochDay() ?: return null
        // 33 Jalali years hold 12053 days, so this estimate is off by at most one year.
        var y = ANCHOR_YEAR + Math.floorDiv((n - ANCHOR_DAY) * 33, 12053L).toInt()
        // For 2024-03-20, n is 1095 days past the anchor. The estimate is floor(1095 × 33 / 12053)
        // = 2, giving 1402. yearStart(1403) equals n, so y steps up to 1403, and d is 0.
        while (yearStart(y + 1) <= n) y++
        while (yearStart(y) > n) y--
        val d = (n - yearStart(y)).toInt()
        // Months 1-6 have 31 days, 7-11 have 30, and Esfand has 29, or 30 in a leap year.
        return if (d < 186) intArrayOf(y, d / 31 + 1, d % 31 + 1)
        else intArrayOf(y, (d - 186) / 30 + 7, (d - 186) % 30 + 1)
    }

    /** "1 Farvardin 1403" for 2024-03-20; text that is no date comes back unchanged. */
    fun jalaliLabel(iso: String): String {
        // Destructuring an IntArray takes its first three elements in order: year, month, day.
        val (y, m, d) = toJalali(iso) ?: return iso
        return "$d ${MONTHS[m - 1]} $y"
    }

    // Epoch day of 1 Farvardin of year y: 365 days a year plus one per leap year, where
    // floor((8y + 21) / 33) counts the leap years before y under the 33-year rule.
    private fun yearStart(y: Int): Long =
        ANCHOR_DAY + 365L * (y - ANCHOR_YEAR) +
            Math.floorDiv(8L * y + 21, 33L) - Math.floorDiv(8L * ANCHOR_YEAR + 21, 33L)
}
