package app.refresh.layout.core.listener

/**
 * Called when the user pulls the list down to refresh (SmartRefreshLayout's OnRefreshListener).
 */
typealias OnPullRefreshListener = com.scwang.smart.refresh.layout.listener.OnRefreshListener
