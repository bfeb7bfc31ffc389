/*
 * Custom view that overlays a grid splitting its area into thirds: each constructor builds a
 * shared paint through initPaint, and onDraw reuses it to stroke four lines over the view's
 * current size in the colorWhite resource.
 */
package com.obmeren.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.jj.scan.starflash.R

class GridLineView : View {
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

    /**
     * Every constructor sets this before any draw, which is why onDraw can use the non-null
     * assertion on it.
     */
    var paint: Paint? = null

    fun initPaint(context: Context) {
        paint = Paint()
        paint?.isAntiAlias = true
        paint?.style = Paint.Style.STROKE
        paint?.strokeWidth = 1f
        paint?.color = context.resources.getColor(R.color.colorWhite)
    }

    // Draws two horizontal and two vertical lines at one and two thirds of the view.
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val vH: Int = this.height
        val vW: Int = this.width
        // For a 300 by 600 view, the loop draws horizontal lines at y 200 and 400 and vertical
        // lines at x 100 and 200.
        var multiple = 1f / 3
        for (x in 0..1) {
            canvas?.drawLine(
                0f,
                multiple * vH,
                1.0f * vW.toFloat(),
                multiple * vH,
                paint!!
            )
            canvas?.drawLine(
                multiple * vW,
                0f,
                multiple * vW,
                1.0f * vH.toFloat(),
                paint!!
            )
            // Moves from one third to two thirds for the second pass.
            multiple += 1f / 3
        }
    }
    
}
