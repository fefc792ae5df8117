package com.example.leonhacker.ui

import com.example.leonhacker.data.GoalHabit

/** Goal row label: habit name followed by its rate as a percentage. */
internal object GoalRowLabel : Function1<GoalHabit, CharSequence> {
    /**
     * The rate is printed as-is, e.g. "Run 80%".
     */
    override operator fun invoke(it: GoalHabit): CharSequence = "${it.name} ${it.rate}%"
}
