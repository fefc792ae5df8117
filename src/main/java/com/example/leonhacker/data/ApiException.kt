package com.example.leonhacker.data

/**
 * A reply the server refused, with its HTTP code; 0 when the app itself refused the call.
 * Not an IOException, so callers can tell "rejected" from "offline".
 */
class ApiException(val code: Int, message: String) : Exception(message)
