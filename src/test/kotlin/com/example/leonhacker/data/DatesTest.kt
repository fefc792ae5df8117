/*
 * Checks Dates against known Gregorian–Jalali pairs and against text that is not a date.
 */
package com.example.leonhacker.data

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DatesTest {
    @Test fun jalaliOfKnownDays() {
        // Nowruz 1403 and 1404, the last day of leap year 1403, of common year 1402, and 1 Mehr.
        assertArrayEquals(intArrayOf(1403, 1, 1), Dates.toJalali("2024-03-20"))
        assertArrayEquals(intArrayOf(1404, 1, 1), Dates.toJalali("2025-03-21"))
        assertArrayEquals(intArrayOf(1403, 12, 30), Dates.toJalali("2025-03-20"))
        assertArrayEquals(intArrayOf(1402, 12, 29), Dates.toJalali("2024-03-19"))
        assertArrayEquals(intArrayOf(1403, 7, 1), Dates.toJalali("2024-09-22"))
        assertEquals("11 Dey 1401", Dates.jalaliLabel("2023-01-01"))
        // Text that is no date.
        assertNull(Dates.toJalali("2024-02-30"))
        assertNull(Dates.toJalali("tomorrow"))
        assertEquals("", Dates.jalaliLabel(""))
        // today() must have the ten characters of a yyyy-MM-dd date, like the inputs above.
        assertEquals(10, Dates.today().length)
    }
}
