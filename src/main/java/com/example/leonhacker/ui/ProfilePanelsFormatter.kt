/*
 * Upper-cases only the first character, so "stats" becomes "Stats".
 */
package com.example.leonhacker.ui

internal object ProfilePanelsFormatter : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence =
        it.replaceFirstChar { c -> c.uppercase() }
}
