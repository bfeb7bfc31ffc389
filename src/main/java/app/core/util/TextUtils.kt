package app.core.util

/**
 * True for null or "" text.
 */
fun isEmptyText(text: CharSequence?): Boolean = text.isNullOrEmpty()
