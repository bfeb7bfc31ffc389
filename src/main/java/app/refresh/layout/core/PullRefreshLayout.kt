package app.refresh.layout.core

import android.content.Context
import android.util.AttributeSet
import app.refresh.layout.core.api.RefreshView
import app.refresh.layout.core.listener.OnPullRefreshListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * SmartRefreshLayout with the member names the document list calls.
 */
class PullRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SmartRefreshLayout(context, attrs) {

    /** Turns pull-to-refresh on or off. */
    fun ккキи시и(enabled: Boolean): RefreshView = setEnableRefresh(enabled)

    /** Sets the listener called when the user pulls to refresh. */
    fun キ시иキキи(listener: OnPullRefreshListener): RefreshView = setOnRefreshListener(listener)

    /** Ends the refresh animation. */
    fun 스스и시к(): RefreshView = finishRefresh()
}
