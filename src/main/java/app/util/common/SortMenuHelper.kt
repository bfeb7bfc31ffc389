package app.util.common

import android.view.View

/**
 * Opens a sort menu from a view.
 */
object SortMenuHelper {

    interface OnSortClickListener {
        fun onClick()
    }

    /** A tap on the view asks the listener to show the sort menu. */
    fun showSortMenu(view: View, listener: OnSortClickListener) {
        // This replaces any earlier click listener of the view.
        view.setOnClickListener { listener.onClick() }
    }
}
