// Part of the CameraX stand-in (androidx.camera, replaced because these machines have no camera):
// the preview as a plain View that draws the stand-in picture.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.View
import androidx.camera.core.Preview

/** Shows what the stand-in camera sees, scaled to fill the view. */
class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var picture: Bitmap? = null
    private val matrix = Matrix()

    /** Hands the preview picture to this view. */
    val surfaceProvider: Preview.SurfaceProvider = Preview.SurfaceProvider { bitmap ->
        post {
            picture = bitmap
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = picture ?: return
        if (width == 0 || height == 0) return
        val scale = maxOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        matrix.reset()
        matrix.postScale(scale, scale)
        matrix.postTranslate((width - bitmap.width * scale) / 2f, (height - bitmap.height * scale) / 2f)
        canvas.drawBitmap(bitmap, matrix, null)
    }
}
