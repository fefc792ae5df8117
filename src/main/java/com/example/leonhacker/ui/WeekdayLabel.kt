/*
 * Looks up a day's label in WEEKDAYS by index; out-of-range indices throw.
 */
package com.example.leonhacker.ui

object WeekdayLabel : ((Int) -> CharSequence) {
    override fun invoke(it: Int): CharSequence {
        return WEEKDAYS[it]
    }
}
