package app.refresh.layout.core.api

/**
 * The pull-to-refresh layout as its listener sees it (SmartRefreshLayout's RefreshLayout).
 */
typealias RefreshView = com.scwang.smart.refresh.layout.api.RefreshLayout
