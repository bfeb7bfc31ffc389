/*
 * Property delegate that resets the camera light icon after each assignment: value 1 shows the on
 * image, any other value shows off. The initial value sets no icon.
 */
package com.evrerio.wwqqq.mmeerra

import android.widget.ImageView

import com.jj.scan.starflash.R

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LightIconDelegate(initialValue: Int, private val activity: LLASSTH) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        (activity.findViewById(R.id.iv_cameta_light) as ImageView).setImageResource(if (newValue == 1) R.mipmap.c_light_on else R.mipmap.c_light_off)
    }
}
