package app.text.core.core

/**
 * Maps a full-width character (U+FF01..U+FF5E, and the ideographic space) to its half-width form;
 * other characters are returned unchanged.
 */
fun transformChar(c: Char): Char = when (c) {
    '\u3000' -> ' '
    in '\uFF01'..'\uFF5E' -> (c.code - 0xFEE0).toChar()
    else -> c
}
