/*
 * Draws a GridLineView made by its one-argument and three-argument constructors into a 300 by 300
 * bitmap and checks single pixels. At x 50, a third of the height is y 100, so a white,
 * non-transparent pixel must appear at y 99 or 100. The pixel at (50, 50), away from any line,
 * must stay fully transparent.
 */
package com.obmeren.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The camera's grid, whichever constructor made it (the camera screen inflates it with two arguments). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GridLineViewTest {

    @Test
    fun drawsItsLinesFromEveryConstructor() {
        val context = RuntimeEnvironment.getApplication()
        for (view in listOf(GridLineView(context), GridLineView(context, null, 0))) {
            val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
            view.layout(0, 0, 300, 300)
            view.draw(Canvas(bitmap))
            assertTrue("a white line at a third", (99..100).any { Color.red(bitmap.getPixel(50, it)) == 255 && Color.alpha(bitmap.getPixel(50, it)) > 0 })
            assertEquals(0, bitmap.getPixel(50, 50))
        }
    }
}
