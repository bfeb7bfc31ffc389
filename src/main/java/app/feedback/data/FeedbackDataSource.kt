package app.feedback.data

import app.auth.remote.ApiRepository
import app.feedback.data.remote.PageLoader

/**
 * Feedback data source over the remote source and the store.
 */
class FeedbackDataSource(val remote: ApiRepository, val store: FeedbackStore, val loader: PageLoader)
