package app.feedback.data.remote

/**
 * Paging marker that the feedback data sources are created with; it holds no state.
 */
class PageLoader
