/*
 * Draws a three-by-three grid of thin lines across the view. It places two horizontal and two
 * vertical strokes at one third and two thirds of its height and width. Each constructor builds
 * the stroke paint first, and onDraw reuses it on every pass.
 */
package com.evrerio.wwqqq.rasstttt

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class LLASSTA : View {
    var paint: Paint? = null

    constructor(context: Context) : super(context) {
        initPaint(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaint(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPaint(context)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val h = height
        val w = width
        // For a 300 by 600 view, the lines fall at y = 200 and 400 and at x = 100 and 200, so the
        // grid follows the view's own proportions.
        val scales = arrayOf(1 / 3f, 2 / 3f)
        for (scale in scales) {
            // Every constructor creates the paint, so it is set by the time the view draws.
            canvas?.drawLine(0f, h * scale, w * 1.0f, h * scale, paint!!)
            canvas?.drawLine(w * scale, 0f, w * scale, h * 1.0f, paint!!)
        }
    }

    fun initPaint(context: Context) {
        paint = Paint()
        paint?.isAntiAlias = true
        paint?.style = Paint.Style.STROKE
        paint?.strokeWidth = 1f
        paint?.color = context.resources.getColor(com.jj.scan.starflash.R.color.grid_color)
    }
}
