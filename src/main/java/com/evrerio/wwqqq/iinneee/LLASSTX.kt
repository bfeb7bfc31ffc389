/*
 * Plays a frame animation in a window pinned to the bottom of the screen, full width with wrapped
 * height. The animation starts in onCreate and is stopped in onDestroy if it is still running.
 */
package com.evrerio.wwqqq.iinneee

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.jj.scan.starflash.R

class LLASSTX : AppCompatActivity() {


    var usageAnimation: AnimationDrawable? = null


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_anim)

        window.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        params.width=ViewGroup.LayoutParams.MATCH_PARENT
        params.height=ViewGroup.LayoutParams.WRAP_CONTENT
        // The attributes are assigned back so the window applies the new width and height.
        window.attributes = params

        val ivUsageAnim =
            findViewById<ImageView>(R.id.iv_usage_anim)
        // The image in the layout must be an AnimationDrawable, or this cast throws.
        usageAnimation = ivUsageAnim.drawable as AnimationDrawable
        usageAnimation?.start()

    }

    public override fun onDestroy() {
        super.onDestroy()
        if (usageAnimation != null && usageAnimation!!.isRunning) {
            usageAnimation!!.stop()
        }

    }

}
