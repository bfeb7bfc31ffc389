package app.scan.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * Base of the app's centred dialogs: shows getLayoutId() on a transparent window whose width is
 * getWidthRatio() of the screen, then calls setupViews(). The content is built on first use
 * (show or a view lookup), after the subclass is fully constructed. Non-null animators from
 * getEnterAnimator/getExitAnimator play on show and before dismiss.
 */
abstract class ScanDialogBase(context: Context) : Dialog(context) {

    /**
     * built makes sure the layout is set once, whether onCreate or findViewById runs first.
     */
    private var built = false
    private var exiting = false

    abstract fun getLayoutId(): Int

    abstract fun setupViews()

    abstract fun getEnterAnimator(): AnimatorSet?

    abstract fun getExitAnimator(): AnimatorSet?

    abstract fun getWidthRatio(): Float

    private fun build() {
        if (built) return
        built = true
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        setupViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        build()
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // For example, a 1080 px wide screen with a ratio of 0.8 gives a width of 864 px.
            val width = (context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt()
            it.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun <T : View?> findViewById(id: Int): T {
        build()
        return super.findViewById<T>(id)
    }

    override fun show() {
        super.show()
        // The enter animator starts after super.show, once the content is attached to the window.
        getEnterAnimator()?.start()
    }

    override fun dismiss() {
        val exit = getExitAnimator()
        // The second call, made when the exit animation ends, finds exiting set and dismisses for
        // real. exiting is then cleared for the next show.
        if (exit == null || exiting) {
            exiting = false
            super.dismiss()
            return
        }
        exiting = true
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dismiss()
            }
        })
        exit.start()
    }
}
