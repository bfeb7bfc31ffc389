package app.adapter.base.core.event

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

/**
 * Click events of list adapters.
 */
object AdapterEvents {

    /**
     * A registered child view of a row was clicked; given to BaseQuickAdapter as its item-child
     * click listener.
     */
    interface OnChildViewClickListener : OnItemChildClickListener {
        fun onChildViewClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)

        /**
         * Forwards the library's callback, so implementers only write onChildViewClick.
         */
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            onChildViewClick(adapter, view, position)
        }
    }
}
