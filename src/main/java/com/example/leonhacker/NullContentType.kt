/*
 * Content-type function that gives every item the same null type.
 */
package com.example.leonhacker

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
