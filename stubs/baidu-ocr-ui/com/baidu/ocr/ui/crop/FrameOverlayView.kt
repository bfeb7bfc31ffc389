// Stand-in for the Baidu OCR UI crop frame com.baidu.ocr.ui.crop.FrameOverlayView (ocr_ui module,
// not served): a frame the user drags and resizes over the picture.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Draws a white frame over a dimmed view. Dragging near a corner moves that corner, dragging
 * inside moves the whole frame. [frameRect] is the frame in view coordinates.
 */
class FrameOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val frame = RectF()
    private val dimPaint = Paint().apply { color = Color.argb(120, 0, 0, 0) }
    private val linePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }
    private var corner = -1
    private var lastX = 0f
    private var lastY = 0f
    private val touchSlop = 48f
    private val minSize = 80f

    /** The frame in view coordinates. */
    val frameRect: Rect
        get() = Rect(frame.left.toInt(), frame.top.toInt(), frame.right.toInt(), frame.bottom.toInt())

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        frame.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top, dimPaint)
        canvas.drawRect(0f, frame.bottom, width.toFloat(), height.toFloat(), dimPaint)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, dimPaint)
        canvas.drawRect(frame.right, frame.top, width.toFloat(), frame.bottom, dimPaint)
        canvas.drawRect(frame, linePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                corner = cornerAt(event.x, event.y)
                lastX = event.x
                lastY = event.y
                return corner != -1 || frame.contains(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastX
                val dy = event.y - lastY
                lastX = event.x
                lastY = event.y
                when (corner) {
                    0 -> { frame.left += dx; frame.top += dy }
                    1 -> { frame.right += dx; frame.top += dy }
                    2 -> { frame.left += dx; frame.bottom += dy }
                    3 -> { frame.right += dx; frame.bottom += dy }
                    else -> frame.offset(dx, dy)
                }
                keepInside()
                invalidate()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun cornerAt(x: Float, y: Float): Int {
        val corners = arrayOf(
            floatArrayOf(frame.left, frame.top), floatArrayOf(frame.right, frame.top),
            floatArrayOf(frame.left, frame.bottom), floatArrayOf(frame.right, frame.bottom)
        )
        corners.forEachIndexed { i, c ->
            if (Math.abs(x - c[0]) < touchSlop && Math.abs(y - c[1]) < touchSlop) return i
        }
        return -1
    }

    private fun keepInside() {
        if (frame.width() < minSize) frame.right = frame.left + minSize
        if (frame.height() < minSize) frame.bottom = frame.top + minSize
        if (frame.left < 0) frame.offset(-frame.left, 0f)
        if (frame.top < 0) frame.offset(0f, -frame.top)
        if (frame.right > width) frame.offset(width - frame.right, 0f)
        if (frame.bottom > height) frame.offset(0f, height - frame.bottom)
    }
}
