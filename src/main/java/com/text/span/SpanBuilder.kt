package com.text.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds styled text for a TextView piece by piece. Each appended piece is a segment; a colour or
 * click set afterwards applies to the last appended segment. The text is put on the view by
 * build() or create().
 */
class SpanBuilder private constructor(private val view: TextView) {

    /**
     * One appended piece of text with its optional colour and click span.
     */
    private class Segment(val text: CharSequence) {
        var color: Int? = null
        var click: ClickableSpan? = null
    }

    private val segments = mutableListOf<Segment>()

    /** Appends a new segment. */
    fun append(text: CharSequence): SpanBuilder {
        segments.add(Segment(text))
        return this
    }

    /** Same as append. */
    fun setText(text: CharSequence): SpanBuilder = append(text)

    /** Colours the last appended segment. */
    fun color(color: Int): SpanBuilder {
        // Before any append there is no segment, so the colour is dropped without effect.
        segments.lastOrNull()?.color = color
        return this
    }

    /** Same as color. */
    fun setColor(color: Int): SpanBuilder = color(color)

    /** Makes the last appended segment clickable. */
    fun clickable(span: ClickableSpan): SpanBuilder {
        // Before any append there is no segment, so the span is dropped without effect.
        segments.lastOrNull()?.click = span
        return this
    }

    /** Puts the built text on the view; clickable segments get link movement. */
    fun build(): SpannableStringBuilder {
        val out = SpannableStringBuilder()
        var hasClick = false
        for (segment in segments) {
            // Start and end are taken around this append, so the spans cover exactly this segment.
            // EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge unstyled.
            val start = out.length
            out.append(segment.text)
            val end = out.length
            segment.color?.let {
                out.setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            segment.click?.let {
                out.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                hasClick = true
            }
        }
        // LinkMovementMethod is what delivers taps to ClickableSpan. The transparent highlight
        // hides the pressed background. Without any click the view's movement method is left
        // untouched.
        if (hasClick) {
            view.movementMethod = LinkMovementMethod.getInstance()
            view.highlightColor = android.graphics.Color.TRANSPARENT
        }
        // Segments are never cleared, so a second call rebuilds and sets the same text again.
        view.text = out
        return out
    }

    /** Same as build. */
    fun create(): SpannableStringBuilder = build()

    companion object {
        /** Starts a builder for the given view. */
        @JvmStatic
        fun with(view: TextView): SpanBuilder = SpanBuilder(view)

        /** Same as with. */
        @JvmStatic
        fun of(view: TextView): SpanBuilder = SpanBuilder(view)

        /** Same as with. */
        @JvmStatic
        fun create(view: TextView): SpanBuilder = SpanBuilder(view)
    }
}
