/*
 * Starts a log text with the message and one separator character, in a builder that
 * ErrorLogger.log can append a stack trace to.
 */
package com.velvovik.internal

object StackTraceText {
    /** Starts the text of a stack trace log: the message, then the separator. */
    fun format(message: String, separator: Char): StringBuilder {
        return StringBuilder(message).append(separator)
    }
}
