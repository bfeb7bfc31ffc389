package com.androidx.utilcode

import android.app.Activity

/**
 * Keeps the activities that are alive, so all of them can be closed at once.
 */
class CoreAppActivityUtil private constructor() {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        // The contains check keeps each activity listed once, however often it is added.
        if (!activities.contains(activity)) activities.add(activity)
    }

    /** Forgets [activity] and finishes it unless it is finishing or being recreated. */
    fun finishActivity(activity: Activity) {
        // Removal comes first, so the activity is forgotten even when finish() is skipped below.
        activities.remove(activity)
        if (!activity.isFinishing && !activity.isChangingConfigurations) activity.finish()
    }

    /** Finishes every tracked activity. */
    fun popAllActivity() {
        // Finishing walks a snapshot, so a callback that changes the list during the loop cannot
        // disturb it.
        val all = activities.toList()
        activities.clear()
        all.forEach { if (!it.isFinishing) it.finish() }
    }

    companion object {
        private val instance = CoreAppActivityUtil()

        @JvmStatic
        fun getInstance(): CoreAppActivityUtil = instance
    }
}
