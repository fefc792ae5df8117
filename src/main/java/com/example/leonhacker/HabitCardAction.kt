/*
 * A () -> Unit callback whose invoke does nothing and returns Unit.
 */
package com.example.leonhacker

object HabitCardAction : () -> Unit { override fun invoke() = Unit }
