package com.evrerio.wwqqq.rasstttt

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.obmeren.ocr.LLASSVI
import kotlin.math.roundToInt

/**
 * Wheel picker of the language dialog: shows [VISIBLE_ROWS] rows of language names with the
 * selected one in the middle, drawn in the selected text colour. Dragging moves the wheel; on
 * release it settles on the nearest row and reports its index and item. The blank rows at both
 * ends of the list are padding and cannot be selected; the wheel starts on the first real row.
 */
class LLASSTB @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val items = ArrayList<LLASSVI>()
    private var selectedIndex = 0
    private var listener: ((Int, LLASSVI) -> Unit)? = null
    private val rowHeight = 44f * resources.displayMetrics.density
    private var dragOffset = 0f
    private var downY = 0f

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 16f * resources.displayMetrics.scaledDensity
        color = Color.GRAY
    }
    private val selectedPaint = Paint(textPaint).apply { color = Color.BLACK }

    /** Shows [list]; the selection goes to the first real (non-padding) row. */
    fun setItems(list: List<LLASSVI>) {
        items.clear()
        items.addAll(list)
        selectedIndex = firstIndex()
        dragOffset = 0f
        requestLayout()
        invalidate()
    }

    /** Colour of the selected row's text. */
    fun setSelectedTextColor(color: Int) {
        selectedPaint.color = color
        invalidate()
    }

    /** Called with the selected index and item each time the wheel settles on a row. */
    fun setOnWheelViewListener(listener: (selectedIndex: Int, item: LLASSVI) -> Unit) {
        this.listener = listener
    }

    private fun firstIndex() = if (items.size > 2) 1 else 0

    private fun lastIndex() = if (items.size > 2) items.size - 2 else items.size - 1

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (rowHeight * VISIBLE_ROWS).roundToInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        for (i in items.indices) {
            val y = centerY + (i - selectedIndex) * rowHeight + dragOffset
            if (y < -rowHeight || y > height + rowHeight) continue
            val paint = if (i == selectedIndex && dragOffset == 0f) selectedPaint else textPaint
            val baseline = y - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(items[i].content, width / 2f, baseline, paint)
        }
        val lineTop = centerY - rowHeight / 2
        val lineBottom = centerY + rowHeight / 2
        canvas.drawLine(0f, lineTop, width.toFloat(), lineTop, textPaint)
        canvas.drawLine(0f, lineBottom, width.toFloat(), lineBottom, textPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (items.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                dragOffset = event.y - downY
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val moved = dragOffset
                dragOffset = 0f
                val target = (selectedIndex - (moved / rowHeight).roundToInt())
                    .coerceIn(firstIndex(), lastIndex())
                selectedIndex = target
                invalidate()
                listener?.invoke(selectedIndex, items[selectedIndex])
            }
        }
        return true
    }

    private companion object {
        const val VISIBLE_ROWS = 3
    }
}
